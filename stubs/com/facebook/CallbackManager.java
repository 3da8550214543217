// Stand-in for the Facebook SDK (com.facebook): hands the activity results of the SDK's requests to the callbacks
// registered for them.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /**
     * True when the result belonged to a registered request.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Registers the code that the SDK's callback for requestCode handles; used by the share dialog.
     */
    void registerCallback(int requestCode, Callback callback);

    interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                private final android.util.SparseArray<Callback> callbacks = new android.util.SparseArray<>();

                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    Callback callback = callbacks.get(requestCode);
                    if (callback == null) {
                        return false;
                    }
                    callback.onActivityResult(resultCode, data);
                    return true;
                }

                @Override
                public void registerCallback(int requestCode, Callback callback) {
                    callbacks.put(requestCode, callback);
                }
            };
        }
    }
}
