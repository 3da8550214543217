// Stand-in for the maker's premium popup library (com.nortedex.premiumpopup): its error alert.
package com.nortedex.premiumpopup.utilities;

import android.app.Activity;
import android.app.AlertDialog;

public class Utils {

    /**
     * A plain alert with the given message and an OK button.
     */
    public static void showErrorAlert(Activity activity, int messageResId) {
        new AlertDialog.Builder(activity)
                .setMessage(messageResId)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
