/*
 * Shows the signed-in user's profile header and lets the user rename themselves in a dialog or
 * replace their picture from the gallery or the camera; each change is stored on LocalF22User and
 * shown in the header. onCreateView inflates the layout and lets the subclass fill the collection
 * container, then initVisualContent and loadHeaderView bind the name, the picture and the click
 * handlers. The picture choice goes through PermissionsDispatch, and the chosen image comes back
 * in onActivityResult, which loads it with getResizedBitmap. For the camera, the file path made in
 * createImageFile is kept in mCurrentPhotoPath and saved across recreation, because the result
 * only arrives after the camera app returns.
 */
package com.nortedex.usermanager.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.nortedex.usermanager.R;
import com.nortedex.usermanager.model.Views.ProfileSelectionView;
import com.nortedex.usermanager.model.Views.RoundedImageView;
import com.nortedex.usermanager.model.permissions.PermissionsDispatch;
import com.nortedex.usermanager.model.usermanager.LocalF22User;

import java.io.File;
import java.io.IOException;

public abstract class ProfileFragment extends Fragment implements OnWeightSetListener {

    // Constants required for camera and gallery
    private final static int GALLERY_PICTURE = 1;
    /**
     * Must differ from GALLERY_PICTURE, since onActivityResult tells the two results apart by
     * request code alone.
     */
    private final static int CAMERA_REQUEST = 2;

    private View headerView;

    // Profile container views
    private ProfileSelectionView profileSelectionView;

    private View mainLayoutLoggedIn;
    private FrameLayout picturePlaceholder;
    private RoundedImageView changePic;

    /**
     * Set by createImageFile just before the camera starts and read in onActivityResult;
     * onSaveInstanceState and onCreate carry it over if the fragment is recreated while the camera
     * is open.
     */
    private String mCurrentPhotoPath;

    /**
     * Drawable resource id applied as the background of the inflated root view.
     */
    protected abstract int getBackgroundRes();

    /**
     * Receives the container found in the fragment layout and adds the subclass's own content to
     * it.
     */
    protected abstract void fillCollectionContainer(FrameLayout collectionContainer);

    /**
     * Called through onGalleryDenied.
     */
    protected abstract void galleryDenied();

    /**
     * Called through onCameraDenied.
     */
    protected abstract void cameraDenied();

    /**
     * A value of 0 or less makes getPicPlaceholderBG fall back to the default profile icon.
     */
    protected abstract int getPicPlaceholderResId();

    protected abstract void showNoInternetAlert();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Restored before super.onCreate so the path is ready when a camera result is delivered to
        // the recreated fragment; the key must match the one in onSaveInstanceState.
        if (savedInstanceState != null && savedInstanceState.containsKey("mCurrentPhotoPath")) {
            mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        view.setBackgroundResource(getBackgroundRes());

        profileSelectionView = view.findViewById(R.id.profile_fragment_view);
        // The header views below are looked up inside the ProfileSelectionView header, not the
        // fragment root, except the collection container.
        headerView = profileSelectionView.getHeaderView();

        mainLayoutLoggedIn = headerView.findViewById(R.id.profile_header_main_layout_logged_in);
        picturePlaceholder = headerView.findViewById(R.id.profile_header_frame_take_photo);

        FrameLayout collection = view.findViewById(R.id.profile_header_collection_container);
        fillCollectionContainer(collection);

        // Must run after the header views above are assigned, because loadHeaderView uses
        // mainLayoutLoggedIn, headerView and picturePlaceholder.
        initVisualContent();

        return view;
    }


    private int getPicPlaceholderBG() {
        int resId = getPicPlaceholderResId();

        // Example: a subclass returning 0 gets R.drawable.profile_photo_icon, and a positive id is
        // used as is.
        if (resId > 0) {
            return resId;
        } else {
            return R.drawable.profile_photo_icon;
        }
    }

    /**
     * Initialize the view content, fill in information about the user
     */

    private void initVisualContent() {
        // setup runs before a listener is registered, so the weight listener is attached to a view
        // that is already set up.
        profileSelectionView.setup();

        //in case the user didn't set his weight, we need him to set it
        if (LocalF22User.get().getUserWeight() == 0)
            profileSelectionView.setOnWeightSetListener(this);

        // Fills in the stored name and picture and attaches the edit and change-picture click
        // handlers.
        loadHeaderView();
    }

    /**
     * Load the header view
     */
    private void loadHeaderView() {
        mainLayoutLoggedIn.setVisibility(View.VISIBLE);

        final TextView userName = headerView.findViewById(R.id.profile_header_user_name_semibold);//user name
        userName.setTypeface(UserManagerUtils.getFont(userName.getContext(), "Regular", false));

        ImageView edit = headerView.findViewById(R.id.profile_header_user_edit);
        changePic = headerView.findViewById(R.id.profile_header_ib_take_photo);
        picturePlaceholder.setBackgroundResource(getPicPlaceholderBG()); //Client Image

        userName.setMaxLines(1);
        userName.setEllipsize(TextUtils.TruncateAt.END);
        String name = LocalF22User.get().getUserName();
        userName.setText(name);


        Bitmap img = LocalF22User.get().getUserImage();
        // With no stored image, the button keeps whatever image its layout gives it.
        if (img != null) {
            changePic.setImageBitmap(img);
        }
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder alertBox = new AlertDialog.Builder(getActivity());
                alertBox.setTitle(getString(R.string.profile_change_name));

                final EditText userInput = new EditText(getActivity());
                userInput.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                alertBox.setView(userInput);
                userInput.setMaxLines(1);
                userInput.setTypeface(UserManagerUtils.getFont(getActivity(), "Regular", false));
                userInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                userInput.setTextColor(Color.BLACK);
                userInput.setGravity(Gravity.CENTER);
                // append puts the current name in the field with the cursor after it, so the user
                // can edit instead of retyping.
                userInput.append(userName.getText().toString());

                alertBox.setPositiveButton(getActivity().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String newName = userInput.getText().toString();
                        // An empty name only shows a toast and leaves the stored and displayed
                        // name as they were.
                        if (newName.isEmpty()) {
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.profile_edit_name_empty), Toast.LENGTH_SHORT).show();
                        } else {
                            //update the stored user name
                            LocalF22User.get().setUserName(userInput.getText().toString());
                            //update name on screen
                            userName.setText(userInput.getText().toString());
                            dialog.dismiss();
                        }
                    }
                });
                alertBox.setNegativeButton(getActivity().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                final AlertDialog dialog = alertBox.create();

                // The window is taken from the created dialog before show so the keyboard opens
                // together with the dialog.
                Window window = dialog.getWindow();
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                dialog.show();
            }
        });

        changePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String options[] = new String[]{getActivity().getResources().getString(R.string.profile_pic_gallery),
                        getActivity().getResources().getString(R.string.profile_pic_camera)};
                new AlertDialog.Builder(getActivity()).setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // The item index follows the order of the options array: 0 is gallery
                            // and 1 is camera.
                            case 0: // Choose from gallery
                                PermissionsDispatch.showGalleryWithCheck(ProfileFragment.this);
                                break;
                            case 1: // take a picture using camera
                                PermissionsDispatch.showCameraWithCheck(ProfileFragment.this);
                                break;
                            default:
                                break;
                        }
                    }
                }).show();
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass is called first; the handling below only reacts to RESULT_OK, so
        // cancelled picks change nothing.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == GALLERY_PICTURE && resultCode == Activity.RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            // The image URI is resolved to a file path through the DATA column, because
            // getResizedBitmap and the EXIF reader work on paths.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getActivity().getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);

            String path = "";
            // A null cursor leaves path empty, and the empty check below then skips the update.
            if (cursor != null) {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                path = cursor.getString(columnIndex);
                cursor.close();
            }
            if (!TextUtils.isEmpty(path)) {
                Bitmap profileImg = getResizedBitmap(path);
                if (profileImg != null) {
                    LocalF22User.get().setUserImage(profileImg);
                    // The view may be gone by the time the result arrives; the image is still
                    // stored on the user either way.
                    if (changePic != null) {
                        changePic.setImageBitmap(profileImg);
                    }
                }
            }
        } else if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
            if (mCurrentPhotoPath != null) {
                Bitmap profileImg = getResizedBitmap(mCurrentPhotoPath);
                if (profileImg != null) {
                    LocalF22User.get().setUserImage(profileImg);

                    if (changePic != null) {
                        changePic.setImageBitmap(profileImg);
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results are forwarded so PermissionsDispatch can act on the grant outcome for this
        // fragment.
        PermissionsDispatch.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    public void showGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, GALLERY_PICTURE);
    }

    public void onGalleryDenied() {
        galleryDenied();
    }

    public void onCameraDenied() {
        cameraDenied();
    }

    public void showCamera() {
        File photoFile = null;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Nothing happens when no activity can handle image capture or no file for the photo can be
        // created.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            if (photoFile != null) {
                // The authority is the package name plus the suffix, and it must match a
                // FileProvider declared for this app, or getUriForFile fails.
                Uri photoURI = FileProvider.getUriForFile(getActivity(),
                        getActivity().getApplicationContext().getPackageName()
                                + ".user.manager.files_provider",
                        photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(intent, CAMERA_REQUEST);
            }
        }
    }

    /**
     * Method which creates a temp file in storage and returns it to be passed to camera intent
     *
     * @return empty image file
     * @throws IOException
     */
    private File createImageFile() throws IOException {
        // The photo file is created in the root of external storage.
        File storageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        // Create an image file name
        File image = File.createTempFile("profilePicture", ".jpg", storageDir);
        mCurrentPhotoPath = image.getPath();
        return image;
    }

    /**
     * Loads the image from disk, rotates it by its EXIF orientation and scales it down
     *
     * @param path String the path of the image we want to load
     * @return bitmap
     */
    public Bitmap getResizedBitmap(String path) {
        Bitmap bmScaled = null;

        // Decoded to fit 500x500 first, so the rotation below works on a small bitmap rather than
        // the full photo.
        Bitmap bm = UserManagerUtils.decodeFile(path, 500, 500, UserManagerUtils.SCALING_LOGIC_FIT);
        Matrix mtx = new Matrix();
        // Example: EXIF ROTATE_90 gives postRotate(90), so a decoded 400x300 bitmap becomes
        // 300x400.
        mtx.postRotate(getImageOrientation(path));

        if (bm != null) {
            Bitmap bmRot = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), mtx, true);
            // createBitmap can hand back the source itself when no transform is needed; recycling
            // in that case would break the bitmap still in use.
            if (bm != bmRot) {
                bm.recycle();
            }
            bm = bmRot;
        }

        // The rotated bitmap is scaled again to fit 500x500, since rotating can swap width and
        // height, and JPEG quality 85 is passed along.
        bmScaled = UserManagerUtils.createScaledBitmap(bm, 500, 500, UserManagerUtils.SCALING_LOGIC_FIT, Bitmap.CompressFormat.JPEG, 85);

        return bmScaled;
    }

    public static int getImageOrientation(String imagePath) {
        int rotate = 0;
        try {

            File imageFile = new File(imagePath);
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            // Only the three plain rotations map to degrees; normal, flipped or transposed
            // orientations and a missing tag give 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

        } catch (IOException e) {
            // An unreadable file also gives 0, so the image is left unrotated instead of failing.
            e.printStackTrace();
        }

        return rotate;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes any progress dialog opened through UserManagerUtils so it does not outlive the
        // fragment's views.
        UserManagerUtils.hideProgressDialog();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // An empty or null path is not saved, which matches the containsKey check in onCreate.
        if (!TextUtils.isEmpty(mCurrentPhotoPath)) {
            outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
        }
        super.onSaveInstanceState(outState);
    }
}
