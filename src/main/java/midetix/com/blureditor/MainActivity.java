/*
 * Runs the home screen, which sends a chosen video through a chain of sub-activities and reacts to
 * each one's result. Each blur button and the saved-videos button first checks storage-read
 * permission, then either starts the action or asks for permission, and onRequestPermissionsResult
 * resumes the same action on grant. onActivityResult is the hub: a picked video goes to area
 * selection, that result goes to cropping or processing, and a processing result either loops back
 * for a square blur pass or ends in the rating prompt and a fresh ad load. Ads, the analytics
 * tracker and the billing settings live on the application object and are shared with other
 * screens.
 */
package midetix.com.blureditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.plus.PlusOneButton;

import midetix.com.blureditor.billing.AppSettings;
import midetix.com.blureditor.billing.BillingException;
import midetix.com.blureditor.util.ShareUtils;

import java.util.Date;
import java.util.Locale;

public class MainActivity extends Activity {

    /**
     * Taken from the application in onCreate; showAppRater and onShareApp use it, so both rely on
     * onCreate having run first.
     */
    private Tracker tracker;

    /**
     * Bound in onCreate and initialized again on every onResume, so the layout must contain
     * plus_one_button or onResume throws.
     */
    private PlusOneButton plusOneButton = null;

    /**
     * Permission request codes, one per button, so onRequestPermissionsResult can resume the
     * action that asked; they share no value with the activity request codes at the bottom of the
     * class.
     */
    int galleryPermissionCode = 9898777;
    private int freeStylePermissionCode = 9898778;
    private int artAndFunPermissionCode = 9898780;
    private int instaNoCropPermissionCode = 9898781;

    /**
     * Reads the first row the media provider returns for the Uri into a VideoItem, or returns null
     * when the query gives no cursor or no rows. _ID and TITLE are looked up with
     * getColumnIndexOrThrow, so a provider lacking them throws, while the other columns use
     * getColumnIndex. The one RESOLUTION string is handed to VideoItem twice, once for the
     * landscape flag and once for the square flag.
     */
    public static VideoItem queryVideo(Context context, Uri videoUri) {
        VideoItem videoItem = null;
        String[] projection = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.RESOLUTION,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.SIZE
        };

        Cursor cursor =
                context.getContentResolver().query(videoUri, projection, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                videoItem = new VideoItem();
                videoItem.id = cursor.getLong(cursor.getColumnIndexOrThrow(
                        MediaStore.Video.Media._ID));
                videoItem.title = cursor.getString(cursor.getColumnIndexOrThrow(
                        MediaStore.Video.Media.TITLE));
                videoItem.path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                videoItem.setDuration(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION)));
                videoItem.setLandscapeFromResolution(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.RESOLUTION)));
                videoItem.setSquareFromResolution(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.RESOLUTION)));
            }

            // Closed whether or not a row was found.
            cursor.close();
        }

        return videoItem;
    }

    /**
     * Which dialog is on screen: RATER_SHOWN for the rating dialog, 0 for none. It is saved in
     * onSaveInstanceState and read back in onCreate, and showAppRater sets it just before showing
     * the dialog.
     */
    int currentShownDialog = 0;

    /**
     * Detaches the cached main page native ad from its view before leaving, then opens the in-app
     * gallery with the export directory as the only directory to show. The result comes back under
     * RequestCodeWatchSavedVideos.
     */
    private void openVideoGallery() {

        if (((BlurEditorApplication) getApplication()).getMainPageAd() != null) {
            ((NativeAd) ((BlurEditorApplication) getApplication()).getMainPageAd()).unregisterView();
        }

        Intent directoryGalleryIntent = new Intent(this, VideoGalleryActivity.class);
        directoryGalleryIntent.putExtra("showInDirectoryOnly", new String[]{ShareUtils.getExportDirectory(this)});
        startActivityForResult(directoryGalleryIntent, RequestCodeWatchSavedVideos);
    }

    /**
     * Starts loading the main page ad when none is cached, so one may be ready when the user
     * returns, then shows an ACTION_PICK chooser for the given MIME type. The extras intent
     * carries a play-button label and EXTRA_LOCAL_ONLY to ShareUtils.showAppChooser. requestCode
     * decides which onActivityResult branch handles the picked video.
     */
    private void pickVideo(int requestCode, String mime) {

        if (((BlurEditorApplication) getApplication()).getMainPageAd() == null) {
            ((BlurEditorApplication) getApplication()).loadMainPageAd();
        }

        Intent intent = new Intent();
        intent.putExtra("playButtonActionText", getString(R.string.btnBlurAppText));
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

        ShareUtils.showAppChooser(
                this, Intent.ACTION_PICK, null, mime, getString(R.string.txtSelectVideoUsing), requestCode, null, getString(R.string.selectVideoAppError), intent);
    }

    /**
     * Stores the given intent as this activity's intent, records a rater screen view, and asks
     * RateDialogHelper for a dialog; null means no dialog is due and nothing more happens. A
     * returned dialog is made non-cancelable, and currentShownDialog is set before show so that a
     * save while it is visible brings it back in onCreate.
     */
    private void showAppRater(final Intent intent) {

        this.setIntent(intent);
        tracker.setScreenName("AppRaterScreen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        appRaterDialog = RateDialogHelper.showRaterIfDue(this, new OpenVideoGalleryRunnable(this, intent),
                new MainActivityRefreshRunnable(this), new MainActivityUpdateRunnable(this), tracker);

        if (appRaterDialog != null) {
            appRaterDialog.setCancelable(false);
            currentShownDialog = RATER_SHOWN;
            appRaterDialog.setOnCancelListener(new ResetOnCancelListener(this));
            appRaterDialog.setOnDismissListener(new ResetOnDismissListener(this));
            appRaterDialog.show();
        }
    }

    /**
     * Offers mail apps through a chooser for a message/rfc822 send. The result returns as
     * FeedbackRequestCode, where the time spent away decides whether the feedback flag is stored.
     * An ActivityNotFoundException becomes a toast.
     */
    final void sendFeedbackEmail() {
        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"bugs@mail.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.txtFeedback));

        try {
            startActivityForResult(Intent.createChooser(emailIntent, getString(R.string.txtSendFeedBack)), FeedbackRequestCode);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(MainActivity.this, R.string.txtNoEmailClientInstalled, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same flow as sendFeedbackEmail, returning under LocalizeRequestCode. The subject gets the
     * default locale appended, e.g. "Localization:en_US", or stays plain "Localization" when the
     * locale string is empty or reading it threw.
     */
    final void sendLocalizationEmail() {

        String locale = "";
        try {
            locale = Locale.getDefault().toString();
        } catch (Exception e) {
        }

        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Localization" + (locale.length() > 0 ? ":" + locale : ""));
        emailIntent.putExtra(Intent.EXTRA_TEXT, "I would like to help to translate Blur Editor.Please contact me.");

        try {
            startActivityForResult(Intent.createChooser(emailIntent, getString(R.string.txtSendFeedBack)), LocalizeRequestCode);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(MainActivity.this, R.string.txtNoEmailClientInstalled, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Does nothing for ad-free users. With a cached native main page ad, placement waits for the
     * header's next layout pass through AdLayoutListener. Otherwise, if the layout has an AdMob
     * view, that banner is resumed, an analytics event records the fallback, and a fresh banner
     * request is loaded.
     */
    private void loadAds() {

        if (!((BlurEditorApplication) getApplication()).isAdFree()) {

            if (((BlurEditorApplication) getApplication()).getMainPageAd() != null) {

                findViewById(R.id.tvHeader).getViewTreeObserver()
                        .addOnGlobalLayoutListener(new AdLayoutListener(this));

            } else if (findViewById(R.id.adMobAdView) != null) {

                ((AdView) findViewById(R.id.adMobAdView)).resume();

                ((BlurEditorApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("ADMOB AD")
                        .setAction("Main page,loading admob ad as facebook native ad did not load.")
                        .build());

                AdView mAdView = (AdView) findViewById(R.id.adMobAdView);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
                mAdView.setAdListener(new AdMobListener(this));
            }
        }
    }

    /**
     * Hooks AlignButtonsLayoutListener onto the header's layout passes. Any exception, such as a
     * missing header view, is caught so onCreate carries on.
     */
    private void setupHeaderLayoutListener() {
        final View view = findViewById(R.id.tvHeader);
        try {
            view.getViewTreeObserver().addOnGlobalLayoutListener(new AlignButtonsLayoutListener(this));
        } catch (Exception e) {
            //Unable to register layout listener
        }
    }

    /**
     * Starts the purchase through the shared billing settings. Its result returns under
     * RequestCodeShowPurchaseDialog, where settings.handleActivityResult sees it first. A
     * BillingException is caught and ignored.
     */
    final void startPurchase() {
        try {
            ((BlurEditorApplication) getApplication()).settings.purchase(this, "blur_app_full_version", RequestCodeShowPurchaseDialog, new PurchaseCheckCallback(this), "videocroppremiumversion");

        } catch (BillingException e) {
        }
    }

    /**
     * Branches are tested in a fixed order: the purchase code first, then every RESULT_OK result,
     * then the remaining cases. Because the RESULT_OK block comes first, later branches that test
     * only a request code see only non-OK results. For example, a picker that returns
     * RESULT_CANCELED under RequestCodeSelectVideoFreeStyleRing falls through to the loadAds
     * branch further down.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RequestCodeShowPurchaseDialog) {

            // handleActivityResult returns false when billing did not take the result, and super
            // is then called a second time.
            if (!((BlurEditorApplication) getApplication()).settings.handleActivityResult(requestCode,
                    resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else if (resultCode == RESULT_OK) {

            // A picked video arrives either as a serialized VideoItem under "selectedVideo" or as
            // a content Uri, which queryVideo turns into a VideoItem; queryVideo can return null.
            if (requestCode == RequestCodeSelectVideoFreeStyleRing ||
                    requestCode == RequestCodeSelectVideoArtAndFunRing ||
                    requestCode == RequestCodeSelectVideoInstaNoCropRing) {

                VideoItem vi;
                if (!data.hasExtra("selectedVideo")) {
                    vi = queryVideo(this, data.getData());
                } else {
                    vi = (VideoItem) data.getSerializableExtra("selectedVideo");
                }

                // Insta no crop goes to the effects selection screen. The other two flows go to
                // the preview selection screen, and art and fun also sets customBlur.
                Intent blurIntent = new Intent(this, requestCode == RequestCodeSelectVideoInstaNoCropRing ?
                        BlurAreaSelectionWithEffectsActivity.class : BlurAreaSelectionWithPreviewActivity.class);
                blurIntent.putExtra("selectedVideo", vi);
                blurIntent.putExtra("exportDirectory", ShareUtils.getExportDirectory(this));

                if (requestCode == RequestCodeSelectVideoArtAndFunRing) {
                    blurIntent.putExtra("customBlur", true);
                }

                startActivityForResult(blurIntent, RequestCodeBlurVideo);

            } else if (requestCode == RequestCodeBlurVideo) {

                // The blur screen's result intent is forwarded whole, with only its target class
                // changed, so all of its extras reach the next screen. A squarecrop extra routes
                // it through cropping first; otherwise processing ads are preloaded and it goes
                // straight to processing.
                if (data.hasExtra("squarecrop")) {

                    data.setClass(this, CropAreaSelectionWithPreviewActivity.class);
                    startActivityForResult(data, RequestCodeCropVideo);

                } else {

                    ((BlurEditorApplication) getApplication()).loadProcessingAds(true, true);

                    data.setClass(this, VideoProcessingActivity.class);
                    startActivityForResult(data, RequestCodeVideoProcessing);
                }

            } else if (requestCode == RequestCodeCropVideo) {

                ((BlurEditorApplication) getApplication()).loadProcessingAds(true, true);

                data.setClass(this, VideoProcessingActivity.class);
                startActivityForResult(data, RequestCodeVideoProcessing);

            } else if (requestCode == RequestCodeVideoProcessing) {

                // squarecrop here means the cropped video has just been rendered. The cropped file
                // becomes the source of a second blur pass, marked square, with overwrite pointing
                // at that same path. The new intent is built from scratch and carries only
                // customBlur from the old extras.
                if (data.hasExtra("squarecrop")) {

                    data.setClass(this, BlurAreaSelectionWithPreviewActivity.class);
                    VideoItem vi = (VideoItem) data.getSerializableExtra("selectedVideo");
                    vi.square = true;
                    vi.path = data.getStringExtra("croppedVideoPath");

                    Intent blurIntent = new Intent(this, BlurAreaSelectionWithPreviewActivity.class);
                    blurIntent.putExtra("selectedVideo", vi);
                    blurIntent.putExtra("exportDirectory", ShareUtils.getExportDirectory(this));
                    blurIntent.putExtra("overwrite", true);
                    blurIntent.putExtra("overwritefile", vi.path);

                    if (data.getBooleanExtra("customBlur", false)) {
                        blurIntent.putExtra("customBlur", true);
                    }

                    startActivityForResult(blurIntent, RequestCodeBlurVideo);

                } else {
                    // Processing finished: the rating prompt gets the result intent, each of the
                    // four processing native ads is detached from its view, processing ads are
                    // requested again, and the main page ads are refreshed.
                    showAppRater(data);

                    //Unregister any pending processing ads

                    if (((BlurEditorApplication) getApplication()).getProcessing1Ad() != null) {
                        ((NativeAd) ((BlurEditorApplication) getApplication()).getProcessing1Ad()).unregisterView();
                    }
                    if (((BlurEditorApplication) getApplication()).getProcessing2Ad() != null) {
                        ((NativeAd) ((BlurEditorApplication) getApplication()).getProcessing2Ad()).unregisterView();
                    }

                    if (((BlurEditorApplication) getApplication()).getProcessing3Ad() != null) {
                        ((NativeAd) ((BlurEditorApplication) getApplication()).getProcessing3Ad()).unregisterView();
                    }

                    if (((BlurEditorApplication) getApplication()).getProcessing4Ad() != null) {
                        ((NativeAd) ((BlurEditorApplication) getApplication()).getProcessing4Ad()).unregisterView();
                    }

                    ((BlurEditorApplication) getApplication()).loadProcessingAdsOnly(true);

                    //Load ads
                    loadAds();
                }
            }
        } else if (requestCode == RequestCodeVideoFullOverview && resultCode == RequestCodes.EditRequestCode) {

            // A full-overview screen closing with the edit code hides both go-pro sections only
            // when the cached status equals the share code.
            if (BlurEditorApplication.cachedStatus == RequestCodes.ShareRequestCode) {
                findViewById(R.id.llgoPRO).setVisibility(View.GONE);
                findViewById(R.id.llGOPROInfo).setVisibility(View.GONE);
            }
        } else if (requestCode == RequestCodeVideoProcessing && (resultCode == RESULT_CANCELED || resultCode == 99)) {

            // Processing ended with RESULT_CANCELED or result code 99. The ad cleanup is the same
            // as after a finished run, but no rating prompt is shown.
            if (((BlurEditorApplication) getApplication()).getProcessing1Ad() != null) {
                ((NativeAd) ((BlurEditorApplication) getApplication()).getProcessing1Ad()).unregisterView();
            }
            if (((BlurEditorApplication) getApplication()).getProcessing2Ad() != null) {
                ((NativeAd) ((BlurEditorApplication) getApplication()).getProcessing2Ad()).unregisterView();
            }

            if (((BlurEditorApplication) getApplication()).getProcessing3Ad() != null) {
                ((NativeAd) ((BlurEditorApplication) getApplication()).getProcessing3Ad()).unregisterView();
            }

            if (((BlurEditorApplication) getApplication()).getProcessing4Ad() != null) {
                ((NativeAd) ((BlurEditorApplication) getApplication()).getProcessing4Ad()).unregisterView();
            }

            ((BlurEditorApplication) getApplication()).loadProcessingAdsOnly(true);

            //Load ads
            loadAds();

        } else if (requestCode == RequestCodeSelectVideoFreeStyleRing ||
                requestCode == RequestCodeSelectVideoArtAndFunRing) {

            // Reached only by a non-OK pick. The insta no crop request code is not listed here, so
            // a cancelled insta pick refreshes no ads.
            loadAds();

        } else if (requestCode == RequestCodeWatchSavedVideos) {

            // Any non-OK return from the saved-videos gallery refreshes ads. A RESULT_OK under
            // this code matches nothing in the OK block, so it does nothing.
            loadAds();

        } else if (requestCode == RateRequestCode) {

            // Only counted when the user stayed away from the app for more than 20 seconds
            try {
                // The start time defaults to 0, and 0 blocks the flag. For example, a start of
                // 1000000 ms and a current time of 1025000 ms differ by 25000 ms, which is over
                // 20000, so dontshowagain is stored as true.
                long launch_activity_start_time = getSharedPreferences(PREFERENCE_APPRATER, MODE_PRIVATE).getLong("app_rater_activity_start_time", 0);
                if (launch_activity_start_time > 0 && new Date().getTime() - launch_activity_start_time > 20000) {
                    SharedPreferences.Editor editor = getSharedPreferences(PREFERENCE_APPRATER, MODE_PRIVATE).edit();
                    editor.putBoolean("dontshowagain", true);
                    editor.apply();
                }
            } catch (Exception e) {
            }
        } else if (requestCode == FeedbackRequestCode) {

            try {
                // Same 20000 ms rule as the rate branch, but it stores the feedback flag.
                long launch_activity_start_time = getSharedPreferences(PREFERENCE_APPRATER, MODE_PRIVATE).getLong("app_rater_activity_start_time", 0);
                if (launch_activity_start_time > 0 && new Date().getTime() - launch_activity_start_time > 20000) {
                    SharedPreferences.Editor editor = getSharedPreferences(PREFERENCE_APPRATER, MODE_PRIVATE).edit();
                    editor.putBoolean("feedback", true);
                    editor.apply();
                }
            } catch (Exception e) {
            }
        } else if (requestCode == LocalizeRequestCode) {

            try {
                // Same 20000 ms rule, storing the localize flag.
                long launch_activity_start_time = getSharedPreferences(PREFERENCE_APPRATER, MODE_PRIVATE).getLong("app_rater_activity_start_time", 0);
                if (launch_activity_start_time > 0 && new Date().getTime() - launch_activity_start_time > 20000) {
                    SharedPreferences.Editor editor = getSharedPreferences(PREFERENCE_APPRATER, MODE_PRIVATE).edit();
                    editor.putBoolean("localize", true);
                    editor.apply();
                }
            } catch (Exception e) {
            }
        } else if (requestCode == RequestCodeBlurVideo && resultCode == 6229) {

            // Result code 6229 from the blur screen runs the go-pro flow as if the go-pro button
            // had been tapped.
            onGOPRO(findViewById(R.id.btnGOPRO));
        }
    }

    /**
     * Starts the art and fun pick when storage reading is granted. Otherwise it requests the
     * permission under artAndFunPermissionCode, and onRequestPermissionsResult starts the pick on
     * grant. The request is only made on API 16 and above; below that, a failed check leads to no
     * action.
     */
    public void onArtAndFunBlur(View view) {
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                        artAndFunPermissionCode
                );
            }


        } else {
            pickVideo(RequestCodeSelectVideoArtAndFunRing, "video/*");
        }


    }

    @Override
    public void onBackPressed() {
        // Back only finishes this activity.
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since a window feature cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_main);

        final BlurEditorApplication application = (BlurEditorApplication) getApplication();

        // Ad-free users never see either go-pro section.
        if (application.isAdFree()) {
            findViewById(R.id.llgoPRO).setVisibility(View.GONE);
            findViewById(R.id.llGOPROInfo).setVisibility(View.GONE);
        }

        tracker = application.getTracker();
        tracker.setScreenName("BlurEditorMainScreen");

        setupHeaderLayoutListener();

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(CURRENT_SHOWN_DIALOG)) {
                currentShownDialog = savedInstanceState.getInt(CURRENT_SHOWN_DIALOG);

                // A rating dialog that was visible when state was saved is built and shown again
                // from getIntent().
                if (currentShownDialog == RATER_SHOWN) {
                    showAppRater(getIntent());
                }
            }
        }

        plusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);
    }

    /**
     * Same permission-then-pick flow as onArtAndFunBlur, using freeStylePermissionCode and the
     * free style request code.
     */
    public void onFreeStyleBlur(View view) {
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                        freeStylePermissionCode
                );
            }


        } else {
            pickVideo(RequestCodeSelectVideoFreeStyleRing, "video/*");
        }
    }

    /**
     * Covers three cases. With no billing settings yet, they are created and activation is checked
     * with ActivationResultHandler. With activated settings, startPurchase runs at once. Otherwise
     * activation is checked again with ReactivationResultHandler.
     */
    public void onGOPRO(View view) {
        if (((BlurEditorApplication) getApplication()).settings == null) {

            ((BlurEditorApplication) getApplication()).settings = new AppSettings(this, ShareUtils.swapLetterCase());
            ((BlurEditorApplication) getApplication()).settings.checkActivation(new ActivationResultHandler(this));
        } else {
            if (((BlurEditorApplication) getApplication()).settings.activated) {

                startPurchase();
            } else {

                ((BlurEditorApplication) getApplication()).settings.checkActivation(new ReactivationResultHandler(this));
            }
        }
    }

    /**
     * Toggles the go-pro info section. When opening it, ScrollToTopRunnable is posted to the main
     * scroll view so it runs after the visibility change.
     */
    public void onGOPROInfoClick(View view) {

        if (findViewById(R.id.llGOPROInfo).getVisibility() == View.GONE) {
            findViewById(R.id.llGOPROInfo).setVisibility(View.VISIBLE);

            findViewById(R.id.svMain).post(new ScrollToTopRunnable(this));
        } else {
            findViewById(R.id.llGOPROInfo).setVisibility(View.GONE);
        }
    }

    /**
     * Same permission-then-pick flow, using instaNoCropPermissionCode and the insta no crop
     * request code.
     */
    public void onInstaNoCrop(View view) {
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                        instaNoCropPermissionCode
                );
            }


        } else {
            pickVideo(RequestCodeSelectVideoInstaNoCropRing, "video/*");
        }
    }

    /**
     * Opens the gallery when permission is held and asks for it otherwise. In both cases it then
     * starts the main page ad load, if none is cached, and the watching-video ad load, so loading
     * begins even while the permission prompt is up.
     */
    public void onOpenProcessedVideoGallery(View view) {
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                        galleryPermissionCode
                );
            }


        } else {
            openVideoGallery();
        }

        //Watching video ad
        if (((BlurEditorApplication) getApplication()).getMainPageAd() == null) {
            ((BlurEditorApplication) getApplication()).loadMainPageAd();
        }

        ((BlurEditorApplication) getApplication()).loadWatchingVideoAd();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // A rating dialog still showing is dismissed before the activity is paused.
        if (appRaterDialog != null && appRaterDialog.isShowing()) {
            appRaterDialog.dismiss();
        }

        // The banner is paused only when its height is above zero, the same test onResume applies
        // before resuming it, so pause and resume stay paired.
        if (findViewById(R.id.adMobAdView) != null && findViewById(R.id.adMobAdView).getLayoutParams().height > 0) {
            ((AdView) findViewById(R.id.adMobAdView)).pause();
        }
    }

    /**
     * Each request asks for one permission, so only grantResults[0] is checked. An empty array is
     * treated as a denial. A denial opens a dialog whose retry button goes to a listener: art and
     * fun and free style share one class that also gets the request code, insta no crop uses
     * another, and the gallery a third.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == artAndFunPermissionCode || requestCode == freeStylePermissionCode) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //pick video
                pickVideo(requestCode == artAndFunPermissionCode ? RequestCodeSelectVideoArtAndFunRing :
                        RequestCodeSelectVideoFreeStyleRing, "video/*");

            } else {

                new AlertDialog.Builder(this)
                        .setTitle(R.string.txtPermissionDenied)
                        .setMessage(R.string.txtPermissionEffects)
                        .setPositiveButton(R.string.txtRetry, new PermissionRequestListener(this, requestCode))
                        .setNegativeButton(R.string.txtIAmSure, null)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        } else if (requestCode == instaNoCropPermissionCode) {

            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //pick video
                pickVideo(RequestCodeSelectVideoInstaNoCropRing, "video/*");

            } else {

                new AlertDialog.Builder(this)
                        .setTitle(R.string.txtPermissionDenied)
                        .setMessage(R.string.txtPermissionEffects)
                        .setPositiveButton(R.string.txtRetry, new RequestStoragePermissionClickListener(this, requestCode))
                        .setNegativeButton(R.string.txtIAmSure, null)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        } else if (requestCode == galleryPermissionCode) {

            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //open the gallery of processed videos
                openVideoGallery();

            } else {

                // The gallery denial uses its own message text and a listener that takes no
                // request code.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.txtPermissionDenied)
                        .setMessage(R.string.txtPermissionViewGallery)
                        .setPositiveButton(R.string.txtRetry, new StoragePermissionClickListener(this))
                        .setNegativeButton(R.string.txtIAmSure, null)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resumed only under the same nonzero-height test onPause uses.
        if ((findViewById(R.id.adMobAdView) != null && findViewById(R.id.adMobAdView).getLayoutParams().height > 0)) {
            ((AdView) findViewById(R.id.adMobAdView)).resume();
        }

        // Initialized on each resume with the store page address for this package and
        // PlusOneRequestCode.
        plusOneButton.initialize("https://play.google.com/store/apps/details?id=" + getPackageName(), PlusOneRequestCode);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Saves currentShownDialog so onCreate can show the rating dialog again.
        outState.putInt(CURRENT_SHOWN_DIALOG, currentShownDialog);
        super.onSaveInstanceState(outState);
    }

    public void onShareApp(View view) {

        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("share app button clicked")
                .build());

        // The platform line separator is put between the share text and the store link through the
        // string's format placeholder.
        String br = System.getProperty("line.separator");

        Uri link = Uri.parse("https://market.android.com/details?id=" + getPackageName());
        Intent txtIntent = new Intent(android.content.Intent.ACTION_SEND);
        txtIntent.setType("text/plain");
        txtIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        txtIntent.putExtra(android.content.Intent.EXTRA_TEXT, String.format(getString(R.string.shareAppliationText), br + link));
        startActivity(Intent.createChooser(txtIntent, getResources()
                .getString(R.string.share_using)));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Installs CrashLogger as the process-wide default handler. The instanceof check keeps
        // each later start from replacing it with a new instance.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashLogger)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashLogger());
        }
    }

    /**
     * Preferences file read and written by the rate, feedback and localize branches of
     * onActivityResult.
     */
    private static final String PREFERENCE_APPRATER = "apprater";

    private static final String CURRENT_SHOWN_DIALOG = "CURRENT_SHOWN_DIALOG";

    static final int RATER_SHOWN = 1;

    /**
     * Activity request codes. Each differs from every other one and from the permission codes,
     * since onActivityResult tells flows apart only by these values.
     */
    private static final int RequestCodeSelectVideoFreeStyleRing = 16738;
    private static final int RequestCodeSelectVideoArtAndFunRing = 16740;
    static final int RequestCodeWatchSavedVideos = 16741;
    private static final int RequestCodeVideoProcessing = 16742;
    private static final int FeedbackRequestCode = 16744;
    private static final int LocalizeRequestCode = 16745;
    private static final int RequestCodeBlurVideo = 16746;
    private static final int RequestCodeSelectVideoInstaNoCropRing = 16747;
    private static final int RequestCodeCropVideo = 16748;
    private static final int RequestCodeVideoFullOverview = 16749;
    private static final int PlusOneRequestCode = 16750;
    static final int RateRequestCode = 619222;
    private static final int RequestCodeShowPurchaseDialog = 16785464;

    /**
     * The rating dialog from the last showAppRater call, or null when none was due.
     */
    Dialog appRaterDialog = null;
}
