/*
 * Gates the profile fragment's camera and gallery actions behind Android runtime permissions. When
 * every needed permission is already held, each check method calls the fragment's action directly.
 * Otherwise it asks the fragment to request the permissions under a request code, and the fragment
 * must pass the answer to onRequestPermissionsResult, which runs the action or the matching denial
 * callback. PermissionUtils holds the shared checks and treats a permission that does not exist on
 * the running API level as granted.
 */
package com.nortedex.usermanager.model.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.collection.SimpleArrayMap;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.nortedex.usermanager.model.ProfileFragment;

import java.lang.ref.WeakReference;

public class PermissionsDispatch {

    /**
     * The two request codes route a result back to the right branch in onRequestPermissionsResult,
     * so they must stay distinct.
     */
    private static final int REQUEST_SHOWCAMERA = 1;
    private static final int REQUEST_READEXTERNALSTORAGE = 2;
    /**
     * The camera path also needs both storage permissions, so showCamera runs only once all three
     * are held or granted.
     */
    private static final String[] PERMISSION_SHOWCAMERA = new String[]{
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final String[] PERMISSION_READEXTERNALSTORAGE = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * When a request is made, showCamera is not called here; it runs later from
     * onRequestPermissionsResult, and only if the user grants every permission.
     */
    public static void showCameraWithCheck(ProfileFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_SHOWCAMERA)) {
            target.showCamera();
        } else {
            target.requestPermissions(PERMISSION_SHOWCAMERA, REQUEST_SHOWCAMERA);
        }
    }

    /**
     * Same flow as the camera check, with only the two storage permissions and the gallery
     * callbacks.
     */
    public static void showGalleryWithCheck(ProfileFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_READEXTERNALSTORAGE)) {
            target.showGallery();
        } else {
            target.requestPermissions(PERMISSION_READEXTERNALSTORAGE, REQUEST_READEXTERNALSTORAGE);
        }
    }

    /**
     * Permission names are not needed because each request code maps to one fixed array. A code
     * not issued here falls through and nothing is called. An empty grantResults takes the denied
     * branch.
     */
    public static void onRequestPermissionsResult(ProfileFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_SHOWCAMERA:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.showCamera();
                } else {
                    target.onCameraDenied();
                }
                break;
            case REQUEST_READEXTERNALSTORAGE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.showGallery();
                } else {
                    target.onGalleryDenied();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Holds the fragment weakly so a pending request does not keep it alive; if it is already
     * gone, proceed and cancel return without doing anything. proceed repeats the request made by
     * showCameraWithCheck, and cancel reports a denial.
     */
    private static final class ShowCameraPermissionRequest implements PermissionRequest {
        private final WeakReference<ProfileFragment> weakTarget;

        private ShowCameraPermissionRequest(ProfileFragment target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            ProfileFragment target = weakTarget.get();
            if (target == null) return;
            target.requestPermissions(PERMISSION_SHOWCAMERA, REQUEST_SHOWCAMERA);
        }

        @Override
        public void cancel() {
            ProfileFragment target = weakTarget.get();
            if (target == null) return;
            target.onCameraDenied();
        }
    }


    private static final class ShowReadExternalStoragePermissionRequest implements PermissionRequest {
        private final WeakReference<ProfileFragment> weakTarget;

        private ShowReadExternalStoragePermissionRequest(ProfileFragment target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            ProfileFragment target = weakTarget.get();
            if (target == null) return;
            target.requestPermissions(PERMISSION_READEXTERNALSTORAGE, REQUEST_READEXTERNALSTORAGE);
        }

        @Override
        public void cancel() {
        }
    }

    private static class PermissionUtils {

        /**
         * Maps a permission name to the API level where it first appears; names not listed are
         * assumed to exist on every level.
         */
        private static final SimpleArrayMap<String, Integer> MIN_SDK_PERMISSIONS;

        static {
            MIN_SDK_PERMISSIONS = new SimpleArrayMap<>(6);
            MIN_SDK_PERMISSIONS.put("com.android.voicemail.permission.ADD_VOICEMAIL", 14);
            MIN_SDK_PERMISSIONS.put("android.permission.BODY_SENSORS", 20);
            MIN_SDK_PERMISSIONS.put("android.permission.READ_CALL_LOG", 16);
            MIN_SDK_PERMISSIONS.put("android.permission.READ_EXTERNAL_STORAGE", 16);
            MIN_SDK_PERMISSIONS.put("android.permission.USE_SIP", 9);
            MIN_SDK_PERMISSIONS.put("android.permission.WRITE_CALL_LOG", 16);
        }

        /**
         * Check that all given permissions have been granted by verifying that each entry in the
         * given array is of the value {@link PackageManager#PERMISSION_GRANTED}.
         *
         * @see Activity#onRequestPermissionsResult(int, String[], int[])
         */
        public static boolean verifyPermissions(int... grantResults) {
            // An interrupted request delivers no results at all, which counts as denied.
            if (grantResults.length == 0) return false;
            // Verify that each required permission has been granted, otherwise return false.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Returns false at the first permission that exists on this device and is not granted; an
         * empty list returns true. For example, on API level 15 READ_EXTERNAL_STORAGE is skipped
         * because 15 is below its minimum of 16.
         */
        public static boolean hasSelfPermissions(Context context, String... permissions) {
            for (String permission : permissions) {
                if (permissionExists(permission) && PermissionChecker.checkSelfPermission(context,
                        permission) != PermissionChecker.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }

        @SuppressWarnings("all")
        private static boolean permissionExists(String permission) {
            // Check if the permission could potentially be missing on this device
            final Integer minVersion = MIN_SDK_PERMISSIONS.get(permission);
            // If null was returned from the above call, there is no need for a device API level
            // check for the permission; otherwise, we check if its minimum API level requirement is
            // met
            return minVersion == null || Build.VERSION.SDK_INT >= minVersion;
        }

        /**
         * Returns true as soon as any one permission needs a rationale, and false for an empty
         * list.
         */
        public static boolean shouldShowRequestPermissionRationale(Activity activity,
                                                                   String... permissions) {
            for (String permission : permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    return true;
                }
            }
            return false;
        }
    }
}
