package com.alsavio.fitnessfamily.Views;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alsavio.fitnessfamily.R;

/**
 * The app's alert: a title, a message, a confirm button and a cancel button. Every button closes
 * the dialog; confirm first runs its listener (none means it only closes). An optional bottom
 * button under them runs a listener of its own.
 */
public class GeneralDialog extends Dialog {

    private final TextView tvCancel;
    private final TextView tvBottomButton;

    public GeneralDialog(Activity activity, String title, String message, String confirmText, final DialogInterface.OnClickListener onConfirm) {
        super(activity, R.style.FitnessDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_general);

        ((TextView) findViewById(R.id.tv_general_dialog_title)).setText(title);
        ((TextView) findViewById(R.id.tv_general_dialog_message)).setText(message);

        TextView tvConfirm = findViewById(R.id.tv_general_dialog_confirm);
        tvConfirm.setText(confirmText);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onConfirm != null) {
                    onConfirm.onClick(GeneralDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
                dismiss();
            }
        });

        tvCancel = findViewById(R.id.tv_general_dialog_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        tvBottomButton = findViewById(R.id.tv_general_dialog_bottom_button);
        tvBottomButton.setVisibility(View.GONE);
    }

    /**
     * Leaves the confirm button as the only one.
     */
    public GeneralDialog hideCancelButton() {
        tvCancel.setVisibility(View.GONE);
        return this;
    }

    /**
     * Shows a further button under the others, with that text.
     */
    public void setBottomButtonClickListener(final DialogInterface.OnClickListener listener, String buttonText) {
        tvBottomButton.setText(buttonText);
        tvBottomButton.setVisibility(View.VISIBLE);
        tvBottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(GeneralDialog.this, DialogInterface.BUTTON_NEUTRAL);
                dismiss();
            }
        });
    }
}
