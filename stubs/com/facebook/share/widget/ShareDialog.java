// Stand-in for the Facebook SDK (com.facebook.share.widget): the share dialog hands the photos to Android's share
// intent for the Facebook app (the app offers this only when that app is installed). The photos go through the
// app's FileProvider (authority <package>.fileprovider, cache folder F22Images).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhotoContent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ShareDialog {

    private static final int REQUEST_CODE = 64207;
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public enum Mode {
        AUTOMATIC
    }

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * The share's result reaches callback through callbackManager.onActivityResult: OK is a success, anything
     * else a cancel.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(new Sharer.Result(null));
            } else {
                callback.onCancel();
            }
        });
    }

    /**
     * The mode argument is ignored in this stub, while the Facebook SDK uses it to choose how the
     * dialog is shown. Here the photos go to the Facebook app as a plain ACTION_SEND intent, not
     * through the SDK's own dialog.
     */
    public void show(SharePhotoContent content, Mode mode) {
        ArrayList<Uri> uris = new ArrayList<>();
        try {
            for (int i = 0; i < content.getPhotos().size(); i++) {
                uris.add(saveForSharing(content.getPhotos().get(i).getBitmap(), "facebook_share_" + i + ".jpg"));
            }
        } catch (IOException e) {
            if (callback != null) {
                callback.onError(new FacebookException(e.getMessage()));
            } else {
                Log.e("ShareDialog", "Could not save the photo to share", e);
            }
            return;
        }

        Intent intent;
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType("image/jpeg");
        intent.setPackage(FACEBOOK_PACKAGE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    private Uri saveForSharing(Bitmap bitmap, String name) throws IOException {
        File folder = new File(activity.getCacheDir(), "F22Images");
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
    }
}
