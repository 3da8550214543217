/*
 * Shows the image or file handed over in the launching Intent's extras beside a row of share
 * buttons, and sends the content to whichever target the user taps. onCreate reads the extras,
 * decodes a preview bitmap and builds the buttons through addShareButtons and
 * addShareButtonIfNeeded. A tap runs onClick and then onButtonClick, which first copies the source
 * into the app cache (writeFileToDeviceStorage and copyFile set filePath) and then calls the
 * handler for that target. Each handler builds an Intent around the FileProvider URI from getUri
 * and records an analytics event. The shareStarted flag, set on every share, lets onResume close
 * the screen when the user comes back and no buttons remain, and onResume also taps the only
 * button itself, or opens the chooser, when one or none is shown.
 */
package com.nortedex.f22share.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.nortedex.f22share.ImageUtils;
import com.nortedex.f22share.R;
import com.nortedex.f22share.ShareKitAnalytics;
import com.nortedex.f22share.model.Caption;
import com.nortedex.f22share.model.FileProperties;
import com.nortedex.f22share.views.ShareTextView;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.UUID;

/**
 * Provides the share actions.
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener, FacebookCallback<Sharer.Result> {
    /**
     * Each generated ImageButton carries one of these tags through setTag, and onButtonClick
     * compares the tag case-insensitively to choose the share path.
     */
    private static final String BUTTON_TAG_FACEBOOK = "facebook";
    private static final String BUTTON_TAG_INSTAGRAM = "instagram";
    private static final String BUTTON_TAG_TWITTER = "twitter";
    private static final String BUTTON_TAG_WHATSAPP = "whatsapp";
    private static final String BUTTON_TAG_EMAIL = "email";
    private static final String BUTTON_TAG_MORE = "more";

    /**
     * Package names that addShareButtonIfNeeded checks with isPackageInstalled before it adds a
     * button, and that entries of appsToShareWith are matched against; PACKAGE_NAME_MORE is exempt
     * from the check, so the generic chooser button is added whenever it is requested.
     */
    public static final String PACKAGE_NAME_FACEBOOK = "com.facebook.katana";
    public static final String PACKAGE_NAME_INSTAGRAM = "com.instagram.android";
    public static final String PACKAGE_NAME_TWITTER = "com.twitter.android";
    public static final String PACKAGE_NAME_WHATSAPP = "com.whatsapp";
    public static final String PACKAGE_NAME_EMAIL = "com.google.android.gm";
    public static final String PACKAGE_NAME_MORE = "com.f22.more";

    /**
     * Passed to startActivityForResult, but onActivityResult does not branch on them; it only
     * forwards every result to the Facebook callback manager when one exists.
     */
    private static final int REQUEST_CODE_TWITTER = 111;
    private static final int REQUEST_CODE_WHATSAPP = 222;
    private static final int REQUEST_CODE_MORE = 444;

    /**
     * Supplies the body used by getTextToShare and the subject used by getMailSubject; it may be
     * null, and both methods then fall back.
     */
    private Caption mailCaption;
    /**
     * Cache path of the rendered image, which takes precedence over fileProperties for the
     * preview, the image check and the file copy.
     */
    private String imagePath;
    /**
     * Stays empty until copyFile succeeds and then holds the cached copy's path; getUri returns
     * null while it is empty.
     */
    private String filePath;
    /**
     * Null means the default set of six targets, an empty array means no buttons and the chooser
     * opens at once, and otherwise one button is tried per listed package.
     */
    private String[] appsToShareWith;

    private LinearLayout buttonsLayout;
    /**
     * Preview bitmap that is also handed to the Facebook SDK dialog; set from fileProperties first
     * and replaced when imagePath is present.
     */
    private Bitmap mBitmap;
    private FileProperties fileProperties;

    /**
     * Created again on every SDK share click, so onActivityResult always forwards to the manager
     * of the latest dialog.
     */
    CallbackManager facebookCallbackManager;
    ShareDialog facebookShareDialog;

    /**
     * Base of the link built by getCrossPlatformStoreLink, which appends the app identifier and
     * the category.
     */
    private static final String CROSS_PLATFORM_STORE_LINK = "https://sharelinks.example/R?A";

    /**
     * These values come from the Intent extras and are only passed on, unchanged, to the analytics
     * event.
     */
    private String appIdentifier;
    private String locationName;
    private String categoryIdentifier;
    private Number selectedElementID;
    private Number selectedStatsID;

    /**
     * Set when a share is launched; onResume reads it to tell a return from a share target apart
     * from an ordinary resume.
     */
    boolean shareStarted;

    /**
     * Network names reported to ShareKitAnalytics, one per share handler.
     */
    private static final String SHARED_NETWORK_FACEBOOK = "Facebook";
    private static final String SHARED_NETWORK_INSTAGRAM = "Instagram";
    private static final String SHARED_NETWORK_TWITTER = "Twitter";
    private static final String SHARED_NETWORK_WHATSAPP = "Whatsapp";
    private static final String SHARED_NETWORK_EMAIL = "Mail";
    private static final String SHARED_NETWORK_MORE = "Native";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        //make status bar translucent
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // Any of these extras may be absent, which leaves the field null; the later code checks
        // each one before use.
        fileProperties = getIntent().getParcelableExtra("com.nortedex.f22share.EXTRA_FILE_PROPERTIES");
        mailCaption = getIntent().getParcelableExtra("com.nortedex.f22share.EXTRA_CAPTION");
        appsToShareWith = getIntent().getStringArrayExtra("com.nortedex.f22share.apps_to_share_with");

        // The bitmap is decoded with orientation correction only when the file decodes as an
        // image, so mBitmap stays null for documents and the Facebook SDK path then refuses to
        // share.
        if (fileProperties != null && isImage(fileProperties.getFile())) {
            mBitmap = ImageUtils.modifyOrientation(fileProperties.getFile().getPath());
        }

        imagePath = getIntent().getStringExtra("com.nortedex.f22share.EXTRA_IMAGE_CACHE_PATH");
        // Replaces mBitmap whenever imagePath is non-empty, so the cached image wins over
        // fileProperties.
        setTheBitmapFromFile();

        appIdentifier = getIntent().getStringExtra("com.nortedex.f22share.EXTRA_APP_IDENTIFIER");
        locationName = getIntent().getStringExtra("com.nortedex.f22share.EXTRA_SHARE_ORIGIN_NAME");
        categoryIdentifier = getIntent().getStringExtra("com.nortedex.f22share.EXTRA_SHARE_CATEGORY_IDENTIFIER");
        // These extras must be Number instances or absent, otherwise the casts throw
        // ClassCastException.
        selectedElementID = (Number) getIntent().getSerializableExtra("com.nortedex.f22share.EXTRA_ELEMENT_ID");
        selectedStatsID = (Number) getIntent().getSerializableExtra("com.nortedex.f22share.EXTRA_STAT_ID");

        buttonsLayout = findViewById(R.id.activity_share_options_container);
        ImageView imageView = findViewById(R.id.activity_share_image);
        View exitButton = findViewById(R.id.activity_share_exit);

        //set Picture
        imageView.setImageBitmap(mBitmap);
        //Add share buttons
        addShareButtons();

        //setting the exit listeners
        exitButton.setOnClickListener(new ExitActivityClickListener());
        // A tap anywhere on the content root closes the screen; the share buttons have their own
        // listener, so tapping one does not close it.
        findViewById(android.R.id.content).setOnClickListener(new ExitActivityClickListener());

        boolean isDirectShare = getIntent().getBooleanExtra("com.nortedex.f22share.EXTRA_IS_DIRECT_SHARE", false);
        // The non-direct mode shows a toolbar over a grey background and hides the exit icon; the
        // direct mode dims the window behind at 0.9 and hides the toolbar and its shadow instead.
        if(!isDirectShare){
            initToolbar(true, true);
            findViewById(R.id.activity_share_root_view).setBackgroundColor(ContextCompat.getColor(this, R.color.grey));
            exitButton.setOnClickListener(null);
            exitButton.setVisibility(View.GONE);
        }
        else {
            // The dim amount only takes effect together with FLAG_DIM_BEHIND; onResume may later
            // set it to 0 when it opens a share by itself.
            getWindow().getAttributes().dimAmount = 0.9f;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            findViewById(R.id.share_toolbar).setVisibility(View.GONE);
            findViewById(R.id.layout_toolbar_shadow).setVisibility(View.GONE);
        }
    }

    @Override
    String getScreenTitle() {
        // Title that the base activity shows in the toolbar set up by initToolbar.
        return getString(R.string.sharekit_toolbar_title_share);
    }

    @Override
    void setLeftAction(ShareTextView leftAction) {
        // The left action is labelled edit and closes the screen without setting a result.
        if(leftAction != null){
            leftAction.setText(getString(R.string.sharekit_toolbar_title_edit));
            leftAction.setOnClickListener(new ExitActivityClickListener());
        }
    }

    @Override
    void setRightAction(final ShareTextView rightAction) {
        // The right action reports RESULT_OK and closes; it stays disabled for 1000 ms after
        // setup, so a tap that arrives as the screen opens is ignored.
        if(rightAction != null){
            rightAction.setText(getString(R.string.sharekit_toolbar_dismiss));
            rightAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setResult(RESULT_OK);
                    finish();
                }
            });

            rightAction.setEnabled(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    rightAction.setEnabled(true);
                }
            }, 1000);
        }
    }

    /**
     * Check for the configuration of the Facebook library. Perform action or callbacks.
     */
    void onFacebookClick()
    {
        // Only the two share types named here do anything; any other value from the delegate
        // leaves the click without an action and without an analytics event.
        String facebookShareType;
        if (ShareKit.getConfigurationFetcherDelegate() != null){
            //get the configuration for the Facebook library that we want to use.
            facebookShareType = ShareKit.getConfigurationFetcherDelegate().getFacebookShareType();
        }
        else{
            //use SDK sharing by default
            facebookShareType = "FacebookShareType_SDK";
        }

        //handle the SDK share using the Facebook share dialog.
        if ("FacebookShareType_SDK".equals(facebookShareType)){
            // The SDK path needs a decoded bitmap, so a document or an unreadable image stops here
            // with a toast.
            if(mBitmap == null){
                Toast.makeText(this, "Cant share this file with facebook", Toast.LENGTH_SHORT).show();
                return;
            }
            facebookCallbackManager = CallbackManager.Factory.create();

            facebookShareDialog = new ShareDialog(this);
            // This activity is the callback, so share results reach onSuccess, onCancel and
            // onError once onActivityResult forwards them.
            facebookShareDialog.registerCallback(facebookCallbackManager, this);

            SharePhoto sharePhoto = new SharePhoto.Builder()
                    .setBitmap(mBitmap)
                    .build();

            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(sharePhoto)
                    .build();

            // AUTOMATIC mode lets the SDK choose how the dialog is shown.
            facebookShareDialog.show(content, ShareDialog.Mode.AUTOMATIC);

            // Tracked as soon as the dialog opens, not when the post succeeds.
            trackEventShareDone(SHARED_NETWORK_FACEBOOK);
        }
        //handle the native share by sending the file directly to the Facebook app.
        else if("FacebookShareType_Native".equals(facebookShareType)){
            // The native path sends the cached file as image/jpeg with no text or subject,
            // addressed only to the Facebook package.
            Intent facebookIntent = new Intent(android.content.Intent.ACTION_SEND);
            setShareIntent(facebookIntent, null, null);
            facebookIntent.setType("image/jpeg");
            facebookIntent.setPackage(PACKAGE_NAME_FACEBOOK);
            startActivity(facebookIntent);

            trackEventShareDone(SHARED_NETWORK_FACEBOOK);
        }

    }

    void onInstagramClick()
    {
        // Only the store link goes with the image; the caption body is not included for this
        // target.
        String text = getCrossPlatformStoreLink();
        Intent instaShare = new Intent(Intent.ACTION_SEND);
        instaShare.setType("image/*");
        setShareIntent(instaShare, null, text);
        instaShare.setPackage(PACKAGE_NAME_INSTAGRAM);
        startActivity(instaShare);

        trackEventShareDone(SHARED_NETWORK_INSTAGRAM);
    }

    /**
     * method used for sharing on twitter
     */
    void onTwitterClick()
    {
        // The Twitter SDK is initialized before the composer is built. With a caption body "Done",
        // the tweet text becomes "Done", a newline, the store link, a newline and "#WorkoutShare".
        Twitter.initialize(this);
        Uri fileUri = getUri();
        String shareText = getTextToShare();

        TweetComposer.Builder builder = new TweetComposer.Builder(this)
                .text(shareText + "\n#WorkoutShare");

        if(fileUri != null){
            builder.image(fileUri);
        }

        // The composer Intent comes from the library rather than setShareIntent, so read and write
        // access to the file is granted to the Twitter package here.
        grantUriPermission(PACKAGE_NAME_TWITTER, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Intent intent = builder.createIntent();

        startActivityForResult(intent, REQUEST_CODE_TWITTER);

        trackEventShareDone(SHARED_NETWORK_TWITTER);
    }

    void onWhatsappClick()
    {
        // The MIME type comes from getMimeType, so a non-image file goes out under its own type.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(getMimeType());
        setShareIntent(shareIntent, null, getTextToShare());
        shareIntent.setPackage(PACKAGE_NAME_WHATSAPP);
        startActivityForResult(shareIntent, REQUEST_CODE_WHATSAPP);

        trackEventShareDone(SHARED_NETWORK_WHATSAPP);
    }

    /**
     * method used for sharing on email
     */
    void onEmailClick()
    {
        // ACTION_SENDTO with a mailto: URI limits the chooser to email apps; setShareIntent adds
        // the subject, the text and the attachment.
        Intent mailChooser = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));

        setShareIntent(mailChooser, getMailSubject(), getTextToShare());

        // EXTRA_MIME_TYPES exists from API 19 (KITKAT) on, so it is only added there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            mailChooser.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{getMimeType()});
        }

        startActivity(Intent.createChooser(mailChooser,"Share"));

        trackEventShareDone(SHARED_NETWORK_EMAIL);
    }

    /**
     * method used for custom sharing
     */
    void onMoreClick()
    {
        // The generic share sets no package, so the system chooser lists every app that accepts
        // this MIME type.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(getMimeType());
        setShareIntent(shareIntent, getMailSubject(), getTextToShare());

        startActivityForResult(Intent.createChooser(shareIntent,"Share"), REQUEST_CODE_MORE);

        trackEventShareDone(SHARED_NETWORK_MORE);
    }

    private void setShareIntent(Intent intent, String subject, String text) {
        // Subject and text may be null, as the Facebook and Instagram paths pass; the extras are
        // then stored with null values.
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // Flags set on the Intent give the receiving activity access to the URI; the explicit
        // grants below also reach the other apps that resolve it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        Uri fileUri = getUri();
        if(fileUri != null){
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);

            PackageManager pm = getPackageManager();
            // The query sees the Intent as built so far, so a type or package that the caller sets
            // after this call does not narrow the list of granted packages.
            List<ResolveInfo> resInfoList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
    }

    private String getMimeType() {
        String mimeType;
        if(fileProperties != null && fileProperties.getFileMimeType() != null){
            mimeType = fileProperties.getFileMimeType();
        }
        else{
            mimeType = "image/*";
        }
        return mimeType;
    }

    private Uri getUri(){
        Uri fileUri;
        // Returns null until copyFile has stored a path. The authority is the app's package plus
        // ".fileprovider", so for package "com.example.app" it is "com.example.app.fileprovider",
        // and a provider with that authority must be declared for getUriForFile to succeed.
        if (TextUtils.isEmpty(filePath)) {
            fileUri = null;
        } else {
            File file = new File(filePath);
            fileUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        }
        return fileUri;
    }

    /**
     * @return the text to be shared , based on the caption or default link
     */
    private String getTextToShare() {
        // A body "Great run" gives "Great run", a newline and the store link; an empty body, or
        // the literal text "null" in any case, gives the link alone.
        if (mailCaption == null) {
            return getCrossPlatformStoreLink();
        }

        if (TextUtils.isEmpty(mailCaption.getBody()) || "null".equalsIgnoreCase(mailCaption.getBody())) {
            return getCrossPlatformStoreLink();
        } else {
            return mailCaption.getBody() + "\n" + getCrossPlatformStoreLink();
        }
    }

    private String getMailSubject() {
        // Returns "" without a caption; otherwise whatever the caption holds, which can be null.
        if (mailCaption == null) {
            return "";
        }
        return mailCaption.getSubject();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The manager exists only after a Facebook SDK share, so results from the other targets
        // are otherwise ignored.
        if (facebookCallbackManager != null) {
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the generated share buttons get this listener, and each one carries a String tag
        // from getImageButton.
        onButtonClick((String)view.getTag());
    }

    private void onButtonClick(String buttonTag){
        // Set before the copy so that onResume treats the next return as the end of a share, even
        // if the target launch fails.
        shareStarted = true;
        //write file to device before start sharing
        if (TextUtils.isEmpty(filePath)) {
            writeFileToDeviceStorage();
        }

        // A tag that matches none of the six constants only copies the file and sets the flag.
        if(buttonTag.equalsIgnoreCase(BUTTON_TAG_FACEBOOK)){
            onFacebookClick();
        }
        else if(buttonTag.equalsIgnoreCase(BUTTON_TAG_INSTAGRAM)){
            onInstagramClick();
        }
        else if(buttonTag.equalsIgnoreCase(BUTTON_TAG_TWITTER)){
            onTwitterClick();
        }
        else if(buttonTag.equalsIgnoreCase(BUTTON_TAG_WHATSAPP)){
            onWhatsappClick();
        }
        else if(buttonTag.equalsIgnoreCase(BUTTON_TAG_EMAIL)) {
            onEmailClick();
        }
        else if(buttonTag.equalsIgnoreCase(BUTTON_TAG_MORE)){
            onMoreClick();
        }
    }

    /**
     * add all the possible buttons for the device
     */
    private void addShareButtons(){
        //check to see if the file to be shared is an image or a document
        boolean isImage;
        // An image path decides the image check before fileProperties does; without either, only
        // the targets that do not need an image can get buttons.
        if(!TextUtils.isEmpty(imagePath)){
            isImage = isImage(new File(imagePath));
        }
        else if(fileProperties != null && fileProperties.getFile() != null){
            isImage = isImage(fileProperties.getFile());
        }
        else{
            isImage = false;
        }

        // Clearing first lets a repeat call rebuild the row from empty.
        buttonsLayout.removeAllViews();

        if(appsToShareWith != null) {
            if (appsToShareWith.length > 0) {
                for (String packageName : appsToShareWith) {
                    addShareButtonIfNeeded(packageName, isImage);
                }
            }
            else{
                // An empty list skips the buttons entirely and goes straight to the chooser share.
                shareStarted = true;
                onButtonClick(BUTTON_TAG_MORE);
            }
        }
        else{
            // Default order, which decides which buttons the trimming rule in
            // addShareButtonIfNeeded removes.
            addShareButtonIfNeeded(PACKAGE_NAME_FACEBOOK, isImage);
            addShareButtonIfNeeded(PACKAGE_NAME_INSTAGRAM, isImage);
            addShareButtonIfNeeded(PACKAGE_NAME_TWITTER, isImage);
            addShareButtonIfNeeded(PACKAGE_NAME_WHATSAPP, isImage);
            addShareButtonIfNeeded(PACKAGE_NAME_EMAIL, isImage);
            addShareButtonIfNeeded(PACKAGE_NAME_MORE, isImage);
        }

        //set onClick listener for all of the buttons
        for(int i = 0; i < buttonsLayout.getChildCount(); ++i){
            buttonsLayout.getChildAt(i).setOnClickListener(this);
        }

    }

    /**
     *  Adds the buttons to the list if needed
     * @param buttonPackageName the package for specific button we want to add
     * @param isImage flag indicating if the file is a image or not
     */
    private void addShareButtonIfNeeded(String buttonPackageName, boolean isImage){
        // Facebook, Instagram and Twitter need an image, while email, the generic chooser and the
        // remaining target are offered for any file; an unknown package adds nothing.
        if(TextUtils.isEmpty(buttonPackageName)){
            return;
        }

        if(!PACKAGE_NAME_MORE.equalsIgnoreCase(buttonPackageName)){
            if(!isPackageInstalled(buttonPackageName)) {
                return;
            }
        }

        String buttonTag = null;
        int res = 0;

        // Because of the isImage conditions, an installed Facebook, Instagram or Twitter package
        // with a document falls through every branch and leaves buttonTag null.
        if(isImage && PACKAGE_NAME_FACEBOOK.equalsIgnoreCase(buttonPackageName)){
            buttonTag = BUTTON_TAG_FACEBOOK;
            res = R.drawable.share_so_face;
        }
        else if(PACKAGE_NAME_EMAIL.equalsIgnoreCase(buttonPackageName)){
            buttonTag = BUTTON_TAG_EMAIL;
            res = R.drawable.share_so_mail;
        }
        else if(isImage && PACKAGE_NAME_INSTAGRAM.equalsIgnoreCase(buttonPackageName)){
            buttonTag = BUTTON_TAG_INSTAGRAM;
            res = R.drawable.share_so_insta;
        }
        else if(isImage && PACKAGE_NAME_TWITTER.equalsIgnoreCase(buttonPackageName)){
            buttonTag = BUTTON_TAG_TWITTER;
            res = R.drawable.share_so_twitt;
        }
        else if(PACKAGE_NAME_WHATSAPP.equalsIgnoreCase(buttonPackageName)){
            buttonTag = BUTTON_TAG_WHATSAPP;
            res = R.drawable.share_so_whatsup;
        }
        else if(PACKAGE_NAME_MORE.equalsIgnoreCase(buttonPackageName)){
            buttonTag = BUTTON_TAG_MORE;
            res = R.drawable.share_so_more;
        }

        if(buttonTag != null && res != 0){
            buttonsLayout.addView(getImageButton(buttonTag, res));
        }

        //Remove any extra buttons if the size is greater than 4
        if(buttonsLayout.getChildCount() > 4){
            if(buttonsLayout.findViewWithTag(BUTTON_TAG_EMAIL) != null){
                buttonsLayout.removeView(buttonsLayout.findViewWithTag(BUTTON_TAG_EMAIL));
            }
            else if(buttonsLayout.findViewWithTag(BUTTON_TAG_WHATSAPP) != null){
                buttonsLayout.removeView(buttonsLayout.findViewWithTag(BUTTON_TAG_WHATSAPP));
            }
        }
    }

    private ImageButton getImageButton(String buttonTag, int backgroundRes){
        // The drawable is the background, not the image source, and the tag is what onButtonClick
        // dispatches on.
        ImageButton button = new ImageButton(this);
        button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        button.setBackgroundResource(backgroundRes);
        button.setTag(buttonTag);

        return button;
    }

    /**
     *  Check if the package is installed on the device or no
     * @param packageName the package that we want to check
     * @return the flag indicating if the package is installed or not
     */
    private boolean isPackageInstalled(String packageName) {
        // True only for a package that is installed and enabled; an unknown name throws
        // NameNotFoundException, which maps to false.
        try {
            // Check if the application is enable
            PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return packageInfo != null && packageInfo.applicationInfo.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * convert the file generated from the picture to the bitmap which is going to be used
     */
    private void setTheBitmapFromFile() {
        // With an empty path mBitmap keeps whatever onCreate decoded from fileProperties.
        if (!TextUtils.isEmpty(imagePath)) {
            mBitmap = ImageUtils.getBitmapFromPath(imagePath);
        }
    }

    /**
     * Copy the image or file to be shared to the application cache
     */
    void writeFileToDeviceStorage() {
        // Images go to the cache subfolder "F22Images" and other files to "F22Files"; mkdir's
        // result is ignored, so an existing folder is reused. The image name is the path from its
        // last "/" on, so "/data/pics/run.png" gives "/run.png", which File resolves to run.png
        // inside the folder. A file of the same name already there is overwritten. The
        // fileProperties branch requires getFile() to be non-null.
        File srcFile;
        File destFile;
        File cacheDir;
        File folderF22Files;
        if (!TextUtils.isEmpty(imagePath)) {
            srcFile = new File(imagePath);
            cacheDir = new File(getCacheDir(), "F22Images");
            cacheDir.mkdir();
            String fileName = imagePath.substring(imagePath.lastIndexOf("/"));
            if (TextUtils.isEmpty(fileName)) {
                fileName = UUID.randomUUID().toString() + ".png";
            }
            destFile = new File(cacheDir, fileName);

            copyFile(srcFile, destFile);
        } else if (fileProperties != null) {
            folderF22Files = new File(getCacheDir(), "F22Files");
            folderF22Files.mkdir();
            destFile = new File(folderF22Files, fileProperties.getFile().getName());
            copyFile(fileProperties.getFile(), destFile);
        }
    }

    /**
     * Copies a file from a location to a new destination
     * @param sourceFile The source file
     * @param destinationFile The destination file
     */
    private void copyFile(File sourceFile, File destinationFile) {
        // filePath is set only after transferTo returns, so any exception leaves it unchanged and
        // getUri keeps returning null. Exceptions are printed and not rethrown.
        FileChannel src = null;
        FileChannel dst = null;
        try {
            src = new FileInputStream(sourceFile).getChannel();
            dst = new FileOutputStream(destinationFile).getChannel();
            src.transferTo(0, src.size(), dst);
            filePath = destinationFile.getPath();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each channel is closed on its own null check, so a failure to open the destination
            // still closes the source.
            try {
                if (src != null) {
                    src.close();
                }
                if (dst != null) {
                    dst.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Replaces the exit transition with a fade-out whenever the screen is paused, including
        // when a share target opens over it.
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returning from a share with no buttons left closes the screen; any other resume clears
        // the flag so the next return is judged afresh.
        if(shareStarted && buttonsLayout.getChildCount() == 0){
            finish();
            return;
        }
        else{
            shareStarted = false;
        }

        final WindowManager.LayoutParams params = getWindow().getAttributes();

    //show more if we dont have any buttons
        if(buttonsLayout.getChildCount() == 0){
            onButtonClick(BUTTON_TAG_MORE);
            params.dimAmount = 0f;
        }
        else if(buttonsLayout.getChildCount() == 1){
            buttonsLayout.getChildAt(0).callOnClick();
            buttonsLayout.removeAllViews();
            params.dimAmount = 0f;
        }
        getWindow().setAttributes(params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Revokes the URI grants made in setShareIntent and onTwitterClick; any exception from the
        // revoke is ignored.
        Uri fileUri = getUri();
        if (fileUri != null) {
            try {
                revokeUriPermission(fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } catch (Exception e) {

            }
        }
    }

    private String getCrossPlatformStoreLink() {
        // Appends appIdentifier, then the category, or "O" when the category is empty. For app
        // "abc" and no category the result is the base followed by "abcO"; a null appIdentifier is
        // appended as the text "null".
        return CROSS_PLATFORM_STORE_LINK + appIdentifier + (!TextUtils.isEmpty(categoryIdentifier) ? categoryIdentifier : "O");
    }

    private boolean isImage(File file) {
        // Only the bounds are decoded; when the file cannot be decoded as an image, outWidth and
        // outHeight stay at -1 and the result is false.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        boolean isImage = (options.outWidth != -1) && (options.outHeight != -1);
        // With inJustDecodeBounds the decode normally returns null, so the recycle is only a
        // guard.
        if(bitmap != null){
            bitmap.recycle();
        }
        return isImage;
    }

    @Override
    public void onSuccess(Sharer.Result result) {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError(FacebookException error) {
    }

    /**
     * Close the share activity on exit (Exit icon or simple touch outside).
     */
    private class ExitActivityClickListener implements View.OnClickListener {
        /**
         * Closes the screen without setting a result.
         */
        @Override
        public void onClick(View view) {
            finish();
        }
    }

    private void trackEventShareDone(String socialNetwork) {
        // Called right after each share Intent or dialog is launched, not when the share
        // completes.
        ShareKitAnalytics.getInstance(this).sendEventDone(getAppBundleSuffix(), appIdentifier, categoryIdentifier, socialNetwork, locationName, selectedElementID, selectedStatsID);
    }

    private String getAppBundleSuffix() {
        // Returns the last dot-separated part of the package name, so "com.example.app" gives
        // "app", and an empty name gives "".
        String packageName = getPackageName();
        if (!TextUtils.isEmpty(packageName)) {
            String[] split = packageName.split("\\.");
            return split[split.length - 1];
        }

        return "";
    }
}
