// Stand-in for the maker's premium popup library (com.nortedex.premiumpopup): with no popup server, the offer is a
// plain dialog built in code that the user can close. Billing answers unpaid, so a purchase started here does not
// complete.
package com.nortedex.premiumpopup.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import com.nortedex.premiumpopup.delegate.OnMessageReceivedListener;
import com.nortedex.premiumpopup.delegate.OnPopupFullyLoadedListener;
import com.nortedex.premiumpopup.delegate.PremiumPopupDelegate;

import org.json.JSONObject;

public class PremiumPopUp {

    /**
     * The result of a purchase started from the popup.
     */
    public interface OnPurchaseCompleteListener {
        void onPurchaseComplete(boolean success, String purchaseGuid);
    }

    private final Activity activity;
    private final OnPurchaseCompleteListener purchaseListener;
    private final PremiumPopupDelegate delegate;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private AlertDialog dialog;
    private boolean killed;

    public PremiumPopUp(Activity activity, OnPurchaseCompleteListener purchaseListener, PremiumPopupDelegate delegate) {
        this.activity = activity;
        this.purchaseListener = purchaseListener;
        this.delegate = delegate;
    }

    /**
     * Records the call and answers on the main thread: the offer is always available, so the answer is "show"
     * without error. The caller decides whether to load it.
     */
    public void shouldShowWithParams(Activity activity, final String position, final OnMessageReceivedListener listener, JSONObject params, boolean fromServer) {
        PremiumPopupParameters.recordInvoke(activity, position);
        handler.post(() -> {
            if (!killed) {
                listener.onMessage(new PopupLogicResponse(true, 0, position));
            }
        });
    }

    /**
     * Shows the offer dialog and reports it loaded. Closing it reports it dismissed; "Go Pro" reports a purchase
     * that did not complete, since there is no store here.
     */
    public void load(PopupLogicResponse response, final OnPopupFullyLoadedListener listener, boolean forced) {
        if (killed) {
            return;
        }
        dialog = new AlertDialog.Builder(activity)
                .setTitle("Go Pro")
                .setMessage("Unlock the full training program and remove the ads.")
                .setPositiveButton("Go Pro", (d, which) -> {
                    PremiumPopupParameters.recordUserAction(activity, "purchase");
                    purchaseListener.onPurchaseComplete(false, null);
                })
                .setNegativeButton("Close", (d, which) -> PremiumPopupParameters.recordUserAction(activity, "close"))
                .create();
        dialog.setOnDismissListener(d -> {
            if (!killed) {
                listener.OnPopupDismissed();
            }
        });
        dialog.show();
        PremiumPopupParameters.recordShown(activity, response.getPosition());
        delegate.onTrackPremiumPopup();
        listener.OnPopupFullyLoaded(true);
    }

    /**
     * Closes the dialog if it is open; no callback fires after this.
     */
    public void kill() {
        killed = true;
        handler.removeCallbacksAndMessages(null);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
