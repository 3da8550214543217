// Stand-in for the maker's more-apps library (moreapps.clearskyapps.com.moreapps). There is no catalogue server
// here: the catalogue of promoted apps stays empty, so no app carries a badge; loading ends at once and its
// listeners are called.
package moreapps.clearskyapps.com.moreapps;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class MoreAppsManager {

    private static MoreAppsManager instance;

    private final ArrayList<String> catalogue = new ArrayList<>();
    private OnBadgeUpdateListener onBadgeUpdateListener;

    public interface DidFinishLoadingAndInBackgroundListener {
        void onLoadingFinishAndStillInBackground();
    }

    public interface OnBadgeUpdateListener {
        void onBadgeUpdate();
    }

    public static MoreAppsManager sharedInstance() {
        if (instance == null) {
            instance = new MoreAppsManager();
        }
        return instance;
    }

    public void initManager(Context context, SharedPreferences preferences, String bundleId, boolean isAmazon, boolean isDebug) {
    }

    public void loadMoreApps(DidFinishLoadingAndInBackgroundListener listener) {
        onLoadingFinished(listener);
    }

    public void loadMoreAppsWithCallbackInBackground(DidFinishLoadingAndInBackgroundListener listener) {
        onLoadingFinished(listener);
    }

    /**
     * No app, so no badge image to fetch.
     */
    public void preloadFirstBadgeImageURL() {
    }

    public void setOnBadgeUpdateListener(OnBadgeUpdateListener onBadgeUpdateListener) {
        this.onBadgeUpdateListener = onBadgeUpdateListener;
    }

    /**
     * The promoted apps with a badge.
     */
    public ArrayList<String> createMoreAppsItemArrayWithBadgesForDisplay() {
        return new ArrayList<>(catalogue);
    }

    ArrayList<String> getCatalogue() {
        return catalogue;
    }

    private void onLoadingFinished(final DidFinishLoadingAndInBackgroundListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onLoadingFinishAndStillInBackground();
            }
            if (onBadgeUpdateListener != null) {
                onBadgeUpdateListener.onBadgeUpdate();
            }
        });
    }
}
