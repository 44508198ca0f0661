/*
 * Shows a selected video on a texture view and lets the user mark blur areas over it, either as
 * one crop window or as a list of timed segments recorded while the video plays, then returns the
 * chosen areas and blur settings to the caller as an activity result. The texture view's callbacks
 * drive the player: an available surface either starts the intro tutorial or builds and prepares a
 * MediaPlayer, and a destroyed surface releases it. Player commands check mediaPrepared, and while
 * it is false, play and seek requests are parked in pendingPlay and pendingSeekPosition. Recorded
 * segments live in blurModels in view pixels until applyCropArea scales them in place to video
 * pixels just before finishing. Playback position, playing state, video size, rotation, blur type
 * and segments are saved across recreation and restored in onCreate.
 */
package midetix.com.blureditor;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.edmodo.cropper.cropwindow.edge.Edge;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.analytics.HitBuilders;

import midetix.showcase.IntroConfig;
import midetix.showcase.PreviewEvent;
import midetix.showcase.ShowcaseBuilder;
import midetix.showcase.ShowcaseSequence;
import midetix.com.blureditor.ui.OverlayView;
import midetix.com.blureditor.util.ShareUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Implements SurfaceTextureListener so the video texture's own lifecycle decides when the player
 * is created and torn down.
 */
public class BlurAreaSelectionWithPreviewActivity extends Activity implements TextureView.SurfaceTextureListener {
    /**
     * Loading dialog created in onCreate only when the intent carries extras, so it can be null;
     * it is dismissed before the tutorial or in showStartupDialogs.
     */
    ProgressDialog progressDialog;
    /**
     * Built on the first showGoProDialog call and reused on later calls, so its listeners and
     * texts are set up once.
     */
    Dialog confirmationDialog = null;
    /**
     * Read before every blur task start in onBlurTypeChanged and onSurfaceTextureUpdated; this
     * class itself never assigns it.
     */
    boolean blurRunning = false;
    /**
     * Set back to 0 whenever resetPreview switches into preview mode.
     */
    int previewIndex;
    com.enrique.stackblur.c blurer;
    /**
     * Assigned only when the intent has extras; runBlurTask reads it without a null check.
     */
    TextureView videoTexture;

    MediaPlayer mediaPlayer;
    /**
     * Video size in pixels, 0 until assigned; applyCropArea divides these by the displayed size,
     * so with 0 every scaled coordinate becomes 0.
     */
    protected int videoWidth = 0;
    protected int videoHeight = 0;

    /**
     * Crop area of the segment currently being recorded; it is the same object stored in that
     * segment and is replaced by an empty CropRect when recording stops.
     */
    CropRect lastBlurRect = new CropRect();
    /**
     * Each entry pairs a crop rectangle with a start and end time in seconds; rectangles stay in
     * view coordinates until applyCropArea converts them.
     */
    ArrayList<SavedCropState> blurModels = new ArrayList<SavedCropState>();

    /**
     * Posted on the media seek bar 100 ms after play starts and from onResume.
     */
    Runnable progressRunnable = new ProgressUpdateTask(this);
    /**
     * Playback position in milliseconds captured in onPause or restored from saved state; onResume
     * consumes it once and sets it back to 0, and showStartupDialogs treats 0 as a fresh start.
     */
    private int videoPositionBeforeResume = 0;
    /**
     * Rotation in degrees; 90 and 270 make putBlurExtras use the height instead of the width as
     * the square size.
     */
    int videoRotation;
    private boolean wasPlayingBeforeResume = false;
    /**
     * Holds the view id of the aspect ratio button pressed last, not a ratio.
     */
    int selectedBlurAreaType = 0;
    /**
     * Guards every MediaPlayer call; set false again when the surface is destroyed.
     */
    boolean mediaPrepared = false;
    /**
     * Play request remembered while the player is not prepared; pauseVideo clears it.
     */
    boolean pendingPlay = false;
    /**
     * Seek target in milliseconds remembered while the player is not prepared.
     */
    long pendingSeekPosition = 0;
    /**
     * Builds a clock string by peeling off whole hours, then minutes, then seconds; 3,725,000 ms
     * gives 1 h, 2 min and 5 s, so "01:02:05", while 65,000 ms gives "01:05". Negative input
     * throws, and zero gives "00:00".
     */
    String formatDuration(long pDuration) {
        if (pDuration < 0) {
            throw new IllegalArgumentException("Duration must be greater than zero!");
        }

        long hours = TimeUnit.MILLISECONDS.toHours(pDuration);
        // Each unit is subtracted before the next conversion so minutes and seconds hold only the
        // remainder, not the total.
        pDuration -= TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(pDuration);
        pDuration -= TimeUnit.MINUTES.toMillis(minutes);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(pDuration);


        // The hours field is dropped when it is zero, giving the shorter mm:ss form.
        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Creates the player for the selected video, attaches the completion, error and prepared
     * listeners, prepares it synchronously and only then binds it to the texture's surface. Any
     * failure is routed to the same error listener and returns early, leaving the field pointing
     * at an unprepared player.
     */
    void prepareMediaPlayer(SurfaceTexture surface) {
        try {
            mediaPlayer = new MediaPlayer();

            // A missing "selectedVideo" extra makes the next line throw, and the catch below sends
            // that to the error listener.
            VideoItem selectedVideo = (VideoItem) getIntent().getSerializableExtra("selectedVideo");
            mediaPlayer.setDataSource(selectedVideo.path);
            mediaPlayer.setOnPreparedListener(new PreparedListener(this));
            mediaPlayer.setOnCompletionListener(new VideoCompletionListener(this));
            mediaPlayer.setOnErrorListener(new VideoErrorListener(this));
        } catch (Exception e) {
            e.printStackTrace();
            // A video that cannot be opened ends in the preview error dialog, as a player error does.
            new VideoErrorListener(this).onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            return;
        }

        try {
            // prepare() blocks the calling thread until the source is ready; only IOException is
            // handled here.
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            new VideoErrorListener(this).onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            return;
        }

        // Reached only after a successful prepare, so frames are drawn into the texture view only
        // for a prepared player.
        mediaPlayer.setSurface(new Surface(surface));
    }

    private View.OnClickListener createDoneClickListener() {
        return new PreviewClickListener(this);
    }

    @NonNull
    private View.OnClickListener createBackClickListener() {
        return new PreviewBackClickListener(this);
    }

    private View.OnClickListener createSettingsClickListener() {
        return new BlurSettingsClickListener(this);
    }

    /**
     * Takes the texture view's laid-out bounds as the displayed video size and hands its width and
     * height to applyCropArea, which sets the result and finishes the activity.
     */
    final void applyCropAreaFromTexture() {
        Rect textureBounds = new Rect(findViewById(R.id.video_texture).getLeft(),
                findViewById(R.id.video_texture).getTop(),
                findViewById(R.id.video_texture).getRight(),
                findViewById(R.id.video_texture).getBottom());


        applyCropArea(textureBounds.width(),
                textureBounds.height());
    }

    /**
     * Switches the screen into preview playback: rewinds, pauses if playing, hides the editing
     * controls, shows the first segment's rectangle if it starts in the first second, enables the
     * overlay's preview mode, then toggles play.
     */
    final void resetPreview() {
        // Before preparation this only records the seek target, and getVideoPosition then reports
        // 0 for the label.
        seekVideo(0);
        ((SeekBar) findViewById(R.id.mediaSeekBar)).setProgress(0);
        ((TextView) findViewById(R.id.txtVideoProgress)).setText(formatDuration(getVideoPosition()));

        // Tag "s" means playing; toggling here first leaves the button at "p", so the final toggle
        // below always starts playback.
        if (findViewById(R.id.btnPlayPause).getTag().toString().equals("s")) {
            onPlayPauseVideo(findViewById(R.id.btnPlayPause));
        }

        findViewById(R.id.btnSettings).setVisibility(View.INVISIBLE);
        findViewById(R.id.cropAreaToolBar).setVisibility(View.INVISIBLE);
        findViewById(R.id.llBlurLevel).setVisibility(View.INVISIBLE);
        findViewById(R.id.btnBlurSwitch).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tvHeader)).setText(R.string.txtBlurPreview);

        // startTime is in seconds, so a value up to 1 means the first segment starts within the
        // opening second and its rectangle must be visible from the first frame.
        if (blurModels.size() > 0 && blurModels.get(0).videoInfo.startTime <= 1) {
            ((OverlayView) findViewById(R.id.overlayView)).setPreviewRectangle(blurModels.get(0).cropArea);
        }

        previewIndex = 0;
        ((OverlayView) findViewById(R.id.overlayView)).setInPreviewMode(true);
        // With the button now tagged "p" this call switches it to "s" and plays.
        onPlayPauseVideo(findViewById(R.id.btnPlayPause));
    }

    @NonNull
    private SeekBar.OnSeekBarChangeListener createSeekBarListener() {
        return new BlurLevelSeekBarListener(this);
    }

    /**
     * True between pressing record and pressing stop, while onStopStartRecording leaves the tag at
     * "stopblurrecording"; the null check covers a layout without that button.
     */
    final boolean isBlurRecording() {
        return findViewById(R.id.btnBlurSwitch) != null && findViewById(R.id.btnBlurSwitch).getTag().toString().equals("stopblurrecording");
    }

    /**
     * A watermark applies only to users who are not ad-free and whose stored counter is above 5;
     * the counter key depends on the "customBlur" extra, so a count of 5 gives no watermark and 6
     * gives one.
     */
    private boolean shouldShowWatermark() {

        return
                !((BlurEditorApplication) getApplication()).isAdFree() &&
                        getSharedPreferences("appprefrences", MODE_PRIVATE)
                                .getInt(getIntent().hasExtra("customBlur") ? "freeArtAndFundBlurVideos" : "freeStyleBlurVideos", 0) > 5;
    }


    /**
     * Captures the current texture frame as a bitmap together with the texture view's size and
     * processes it on the shared thread pool executor, so it runs alongside other AsyncTasks
     * instead of queueing behind them.
     */
    final void runBlurTask() {
        new BlurBackgroundTask(this,
                videoTexture.getBitmap(),
                findViewById(R.id.video_texture).getWidth(),
                findViewById(R.id.video_texture).getHeight()).
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    /**
     * Shows an upgrade prompt that cannot be cancelled by back or outside touch; its two buttons
     * carry the only ways to close it.
     */
    private void showGoProDialog() {
        if (confirmationDialog == null) {
            confirmationDialog = new Dialog(this);
            confirmationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            final View layout = LayoutInflater.from(this).inflate(R.layout.confirmation_dialoge, null);
            confirmationDialog.setCancelable(false);
            ((TextView) layout.findViewById(R.id.tvHeader)).setText(getString(R.string.txtGOProTitle));
            ((TextView) layout.findViewById(R.id.tvMessage)).setText(getString(R.string.txtGOProMessage));
            // The remember checkbox from the shared dialog layout is not used here.
            layout.findViewById(R.id.chkRemember).setVisibility(View.GONE);
            ((Button) layout.findViewById(R.id.btnPositive)).setText(getString(R.string.txtGOProTitle));
            layout.findViewById(R.id.btnPositive).setOnClickListener(new GoProOptionClickListener(this));
            ((Button) layout.findViewById(R.id.btnNegative)).setText(getString(R.string.txtNoThanks));
            layout.findViewById(R.id.btnNegative).setOnClickListener(new GoProDismissClickListener(this));

            confirmationDialog.setContentView(layout);
        }

        confirmationDialog.show();
    }


    /**
     * Runs a five-step intro over the play button, the overlay, the record button, the done button
     * and a detached inflated view; the same dummyView is passed to the fourth step's listener and
     * used as the fifth step's target.
     */
    private void showIntroTutorial() {
        IntroConfig config = new IntroConfig();
        // Each step waits 500 ms before showing.
        config.setDelay(500);

        final View dummyView = View.inflate(this, R.layout.confirmation_dialoge, null);
        PreviewEvent.init(this);

        // The string passed here is the sequence's id and is used as given.
        ShowcaseSequence seq = new ShowcaseSequence(this, "61009");
        seq.setConfig(config);
        seq.addShowcase(new ShowcaseBuilder(this)
                .setTarget(findViewById(R.id.btnPlayPause))
                .setNextLabel(getString(R.string.txtNext))
                .setSkipLabel(getString(R.string.txtSkipIntro))
                .setDismissOnTouch(true)
                .setText(getString(R.string.txtIntroText1))
                .setListener(new PreviewStateListener(this))
                .enableArrow()
                .build());

        // The overlay step highlights a fixed 20 to 300 pixel box anchored 300 pixels below the
        // overlay's top, not the whole overlay.
        seq.addShowcase(new ShowcaseBuilder(this)
                        .setDelay(500)
                        .setDismissOnTouch(true)
                        .setTargetArea(findViewById(R.id.overlayView),
                                new Point(findViewById(R.id.overlayView).getLeft(),
                                        findViewById(R.id.overlayView).getTop() + 300),
                                new Rect(20, 20, 300, 300))
                        .setNextLabel(getString(R.string.txtNext))
                        .setSkipLabel(getString(R.string.txtSkipIntro))
                        .setText(getString(R.string.txtIntroText2))
                        .setListener(new ResetPreviewListener(this))
                        .setSkippable(true)
                        .build()
        );

        seq.addShowcase(new ShowcaseBuilder(this)
                .setTarget(findViewById(R.id.btnBlurSwitch))
                .setNextLabel(getString(R.string.txtNext))
                .setSkipLabel(getString(R.string.txtSkipIntro))
                .setText(getString(R.string.txtIntroText3))
                .setCircular()
                .setDismissOnTouch(true)
                .setListener(new PreviewCallbackListener(this))
                .build());

        seq.addShowcase(new ShowcaseBuilder(this)
                .setTarget(findViewById(R.id.btnDone))
                .setNextLabel(getString(R.string.txtNext))
                .setSkipLabel(getString(R.string.txtSkipIntro))
                .setText(getString(R.string.txtIntroText4))
                .setCircular()
                .setDismissOnTouch(true)
                .setListener(new PreviewOverlayAddCallback(this, dummyView))
                .build());

        seq.addShowcase(new ShowcaseBuilder(this)
                .setTarget(dummyView)
                .setText(getString(R.string.txtIntroText5))
                .setNextLabel(getString(R.string.txtDone))
                .setDismissOnTouch(true)
                .setListener(new PreviewOverlayRemoveCallback(this, dummyView))
                .setCircular()
                .build());
        // Nothing after start; the steps advance through their listeners.
        seq.start();
    }

    /**
     * Records that the intro was shown, so onSurfaceTextureAvailable goes straight to preparing
     * the player next time, then schedules PreviewLoadRunnable 500 ms later on the play button's
     * queue.
     */
    final void markShowcaseShown() {
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putBoolean(getString(R.string.pref_key_showcase_view_shown), true)
                .apply();

        findViewById(R.id.btnPlayPause).postDelayed(new PreviewLoadRunnable(this), 500);
    }

    /**
     * Skips work once the activity is finishing; a native ad is loaded only when the video is not
     * square, and a global layout listener is added to the preview frame.
     */
    final void onLayoutReady() {
        if (!isFinishing()) {
            if (videoHeight != videoWidth) {
                loadFacebookAd();
            }
            // Global layout listeners fire on every layout pass until removed, not only once.
            findViewById(R.id.frmPreview).getViewTreeObserver().addOnGlobalLayoutListener(new PreviewLayoutListener(this));

        }
    }

    /**
     * Fills the app's cached native ad into the large layout when the smallest screen width is at
     * least 600 dp and into the small one otherwise, sets title, body and call to action, uses the
     * placement's cover image if present or downloads the ad icon, and registers the container for
     * clicks.
     */
    private void loadFacebookAd() {

        if (((BlurEditorApplication) getApplication()).getEditingPageAd() != null && findViewById(R.id.face_book_native_ad) != null) {
            // 600 dp smallest width is the usual tablet threshold for choosing the large layout.
            if (getResources().getConfiguration().smallestScreenWidthDp >= 600) {
                // The large container is given its natural height here.
                findViewById(R.id.face_book_native_ad_large).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                ((Button) findViewById(R.id.face_book_native_ad_large).findViewById(R.id.native_ad_call_to_action)).setCompoundDrawables(null, null, null, null);
                TextView adTitle = (TextView) findViewById(R.id.face_book_native_ad_large).findViewById(R.id.native_ad_title);
                TextView adBody = (TextView) findViewById(R.id.face_book_native_ad_large).findViewById(R.id.ad_desc);
                ImageView adIcon = (ImageView) findViewById(R.id.face_book_native_ad_large).findViewById(R.id.ad_cover_image);

                ((Button) findViewById(R.id.face_book_native_ad_large).findViewById(R.id.native_ad_call_to_action)).setText(((NativeAd) ((BlurEditorApplication) getApplication()).getEditingPageAd()).getAdCallToAction());

                adTitle.setText(((NativeAd) ((BlurEditorApplication) getApplication()).getEditingPageAd()).getAdTitle());

                adBody.setText(((NativeAd) ((BlurEditorApplication) getApplication()).getEditingPageAd()).getAdBody());
                if (((BlurEditorApplication) getApplication()).getEditingPagePlacement().coverImage != null) {
                    adIcon.setImageBitmap(((BlurEditorApplication) getApplication()).getEditingPagePlacement().coverImage);
                } else {
                    NativeAd.downloadAndDisplayImage(((NativeAd) ((BlurEditorApplication) getApplication()).getEditingPageAd()).getAdIcon(), adIcon);
                }

                ((NativeAd) ((BlurEditorApplication) getApplication()).getEditingPageAd()).registerViewForInteraction(findViewById(R.id.face_book_native_ad_large));
            } else {
                findViewById(R.id.face_book_native_ad_small).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                TextView adTitle = (TextView) findViewById(R.id.face_book_native_ad_small).findViewById(R.id.native_ad_title);
                TextView adBody = (TextView) findViewById(R.id.face_book_native_ad_small).findViewById(R.id.ad_desc);
                ImageView adIcon = (ImageView) findViewById(R.id.face_book_native_ad_small).findViewById(R.id.ad_icon);

                ((Button) findViewById(R.id.face_book_native_ad_small).findViewById(R.id.native_ad_call_to_action)).setText(((NativeAd) ((BlurEditorApplication) getApplication()).getEditingPageAd()).getAdCallToAction());

                adTitle.setText(((NativeAd) ((BlurEditorApplication) getApplication()).getEditingPageAd()).getAdTitle());

                adBody.setText(((NativeAd) ((BlurEditorApplication) getApplication()).getEditingPageAd()).getAdBody());
                if (((BlurEditorApplication) getApplication()).getEditingPagePlacement().coverImage != null) {
                    adIcon.setImageBitmap(((BlurEditorApplication) getApplication()).getEditingPagePlacement().coverImage);
                } else {
                    NativeAd.downloadAndDisplayImage(((NativeAd) ((BlurEditorApplication) getApplication()).getEditingPageAd()).getAdIcon(), adIcon);
                }

                // The AdChoices view is added only when its container is empty, so repeated loads
                // do not stack duplicates.
                if (((LinearLayout) findViewById(R.id.face_book_native_ad_small).findViewById(R.id.native_adchoicesView)).getChildCount() == 0) {
                    AdChoicesView adChoicesView = new AdChoicesView(this, (NativeAd) ((BlurEditorApplication) getApplication()).getEditingPageAd(), true);
                    ((LinearLayout) findViewById(R.id.face_book_native_ad_small).findViewById(R.id.native_adchoicesView)).addView(adChoicesView, 0);
                }

                ((NativeAd) ((BlurEditorApplication) getApplication()).getEditingPageAd()).registerViewForInteraction(findViewById(R.id.face_book_native_ad_small));
                ((BlurEditorApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Facebook ad action")
                        .setAction(((BlurEditorApplication) getApplication()).getEditingPagePlacement().placementId + " shown.")
                        .build());
            }
        } else {
            // With no cached ad or no ad view, a load error is logged, but only for users who are
            // not ad-free.
            if (!((BlurEditorApplication) getApplication()).isAdFree()) {
                ((BlurEditorApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("AD")
                        .setAction("Blur editor area selection page:error occurred while loading facebook ad.")
                        .build());

            }
        }
    }

    /**
     * Scales the blur level by the video's larger side: 1920 x 1080 uses 1920, which is over 1600,
     * so level 3 becomes 24, while 1280 x 720 multiplies by 6. Exactly 1600 falls into the 7 band,
     * and sides under 400 keep the level as is.
     */
    private int computeChromaPower() {
        int videoDimension = videoWidth > videoHeight ? videoWidth : videoHeight;
        int progress = ((SeekBar) findViewById(R.id.blur_level_seekbar)).getProgress();
        if (videoDimension > 1600) {
            progress = 8 * progress;
        } else if (videoDimension >= 1400) {
            progress = 7 * progress;
        } else if (videoDimension >= 1200) {
            progress = 6 * progress;
        } else if (videoDimension >= 1000) {
            progress = 5 * progress;
        } else if (videoDimension >= 800) {
            progress = 4 * progress;
        } else if (videoDimension >= 600) {
            progress = 3 * progress;
        } else if (videoDimension >= 400) {
            progress = 2 * progress;
        }

        return progress;
    }

    /**
     * Decides what to do after layout: the upgrade prompt when a watermark applies and its notice
     * was never shown, a delayed preview start for a fresh session, or just closing the loading
     * dialog when resuming a saved position.
     */
    final void showStartupDialogs() {
        if (shouldShowWatermark() && !getSharedPreferences("appprefrences", MODE_PRIVATE)
                .getBoolean(getIntent().hasExtra("customBlur") ? "freeArtAndFundBlurVideosNotificationShown" : "freeStyleBlurVideosNotificationShown", false)) {

            showGoProDialog();
        } else if (videoPositionBeforeResume == 0) {
            findViewById(R.id.video_texture).postDelayed(new PreviewStartRunnable(this), 500);
        } else {
            try {
                // Any exception from dismissing, including a null dialog when the intent had no
                // extras, is ignored.
                progressDialog.dismiss();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Offers cropping to a square only for non-square videos and only until the user has asked not
     * to be reminded.
     */
    final void showSquareVideoDialog() {
        VideoItem selectedVideo = (VideoItem) getIntent().getSerializableExtra("selectedVideo");
        if (!selectedVideo.square && !getSharedPreferences("appprefrences", MODE_PRIVATE).getBoolean("show_crop_to_square_dialog", false)) {
            final Dialog alert = new Dialog(this);
            alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
            final View dialogView = View.inflate(this, R.layout.confirmation_dialoge, null);
            ((TextView) dialogView.findViewById(R.id.tvHeader)).setText(R.string.txtTitleSquareVideo);
            ((TextView) dialogView.findViewById(R.id.tvMessage)).setText(R.string.txtMessageSquareVideo);
            ((TextView) dialogView.findViewById(R.id.btnNegative)).setText(R.string.txtNo);
            ((TextView) dialogView.findViewById(R.id.btnPositive)).setText(R.string.txtYes);
            ((CheckBox) dialogView.findViewById(R.id.chkRemember)).setText(R.string.txtDonNotRemindMe);
            dialogView.findViewById(R.id.chkRemember).setVisibility(View.VISIBLE);
            // Both buttons get the inflated view so they can read the remember checkbox, and the
            // dialog so they can close it.
            dialogView.findViewById(R.id.btnPositive).setOnClickListener(new SquareCropConfirmListener(this, dialogView, alert));
            dialogView.findViewById(R.id.btnNegative).setOnClickListener(new DontShowAgainListener(this, dialogView, alert));

            alert.setCancelable(true);
            alert.setContentView(dialogView);
            alert.show();
        }
    }

    /**
     * Adds the blur flag, watermark decision, chroma power, watermark size and blur type to the
     * given intent and returns it.
     */
    protected Intent putBlurExtras(Intent intent) {
        intent.putExtra("blur", true);
        intent.putExtra("watermark", shouldShowWatermark());

        intent.putExtra("chromaPower", computeChromaPower());
        // An explicit "squareSize" extra wins; otherwise the upright width is used, which is the
        // height for 90 or 270 degree rotations.
        int squareSize = intent.hasExtra("squareSize") ? intent.getIntExtra("squareSize", 0) :
                videoRotation == 90 || videoRotation == 270 ? videoHeight : videoWidth;
        // 640 is the reference width where the watermark is left unscaled.
        if (squareSize == 640) {
            intent.putExtra("scalewatermark", false);
        } else {
            // The watermark is 180 px wide at 640 and scales linearly at 6:1; for 1080 the width
            // is 303.75, stored as 303, and the height 50.625, stored as 50.
            float watermarkWidth = squareSize / 640.0f * 180.0f;
            float watermarkHeight = watermarkWidth / 6.0f;
            intent.putExtra("scalewatermark", true);
            intent.putExtra("watermarkwidth", (int) watermarkWidth);
            intent.putExtra("watermarkheight", (int) watermarkHeight);
        }

        if (findViewById(R.id.btnBlurType) != null) {
            // Matches the encoding used in onSaveInstanceState: tag "bs" is type 1 and anything
            // else type 2.
            intent.putExtra("blurType", ((findViewById(R.id.btnBlurType).getTag().equals("bs")) ? 1 : 2));
        }


        return intent;
    }

    /**
     * Asks the ffmpeg helper for the video's size and rotation and blocks the calling thread,
     * polling every 100 ms until the parser sets jobFlag[0]. The result reuses CropRect as a
     * holder: width in left, height in top, rotation in flags. Missing values or any exception
     * give null.
     */
    protected CropRect probeVideoSize(String originalVideoPath) {
        try {
            // One-element arrays let the parser callback write results back into these final
            // locals.
            final boolean[] jobFlag = new boolean[1];
            jobFlag[0] = false;
            ((BlurEditorApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Action")
                    .setAction("getSelectedAreaWithRespectToOriginalVideo:getFFMPEGResolution")
                    .build());

            final String[] probedWidth = {""};
            final String[] probedHeight = {""};
            final String[] probedRotation = {""};

            new FfmpegCommander(getApplicationContext()).probeMedia(originalVideoPath,
                    new FfmpegOutputParser(this, jobFlag, probedWidth, probedHeight, probedRotation));

            while (!jobFlag[0]) {
                Thread.sleep(100);
            }

            // Width and height must both be non-empty before parsing; a non-numeric value throws
            // and ends in the null return.
            if (probedWidth.length > 0 && probedWidth[0].length() > 0
                    && probedHeight.length > 0 && probedHeight[0].length() > 0) {
                CropRect res = new CropRect();
                res.left = Integer.parseInt(probedWidth[0].trim());
                res.top = Integer.parseInt(probedHeight[0].trim());
                // Rotation is optional; when it is empty, flags keeps its default.
                if (probedRotation[0].trim().length() > 0)
                    res.flags = Integer.parseInt(probedRotation[0].trim());

                return res;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Starts playback at once when prepared; otherwise remembers the request in pendingPlay.
     */
    public void playVideo() {
        if (mediaPlayer != null && mediaPrepared) {
            mediaPlayer.start();
            pendingPlay = false;
        } else
            pendingPlay = true;
    }

    /**
     * Seeks at once when prepared; otherwise stores the target in pendingSeekPosition, overwriting
     * any earlier one.
     */
    public void seekVideo(int position) {
        if (mediaPlayer != null && mediaPrepared)
            mediaPlayer.seekTo(position);
        else
            pendingSeekPosition = position;
    }

    /**
     * Maps crop areas from screen space to video pixels: each coordinate minus the texture's
     * offset, times video size over displayed size. With a 1920 x 1080 video shown at 960 x 540,
     * both scales are 2, so a left edge at 110 with the texture at 10 becomes 200. Without
     * segments, only the current crop window is sent, as four float extras.
     */
    protected void applyCropArea(int displayedWidth, int displayedHeight) {
        final float widthScale = ((float) videoWidth) / displayedWidth;
        final float heightScale = ((float) videoHeight) / displayedHeight;
        Intent i = getIntent();
        // No recorded segments means a single static blur area taken from the crop window's edges.
        if (blurModels.size() == 0) {
            final RectF newRect =
                    new RectF((Edge.LEFT.getCoordinate() - findViewById(R.id.video_texture).getLeft()) * widthScale,
                            (Edge.TOP.getCoordinate() - findViewById(R.id.video_texture).getTop()) * heightScale,
                            (Edge.RIGHT.getCoordinate() - findViewById(R.id.video_texture).getLeft()) * widthScale,
                            (Edge.BOTTOM.getCoordinate() - findViewById(R.id.video_texture).getTop()) * heightScale);
            i.putExtra("XPosition", newRect.left);
            i.putExtra("YPosition", newRect.top);
            i.putExtra("Width", newRect.width());
            i.putExtra("Height", newRect.height());
        } else {
            ProgressDialog pd = ProgressDialog.show(this, "", getString(R.string.txtPleaseWait), true, false);
            // Segments are converted in place, so their view coordinates are lost after this loop.
            for (int x = 0; x < blurModels.size(); x++) {
                SavedCropState blurModel = blurModels.get(x);
                blurModel.cropArea = new CropRect((blurModel.cropArea.left - findViewById(R.id.video_texture).getLeft()) * widthScale,
                        (blurModel.cropArea.top - findViewById(R.id.video_texture).getTop()) * heightScale,
                        (blurModel.cropArea.right - findViewById(R.id.video_texture).getLeft()) * widthScale,
                        (blurModel.cropArea.bottom - findViewById(R.id.video_texture).getTop()) * heightScale
                );

                blurModels.set(x, blurModel);
            }
            pd.dismiss();

            // The whole list goes to the caller as one serializable extra.
            i.putExtra("blurModels", blurModels);
        }
        // putBlurExtras adds the shared settings before the result is set and the activity closes.
        setResult(RESULT_OK, putBlurExtras(i));
        finish();
    }

    /**
     * Pauses only a prepared, playing player, but always drops a pending play request.
     */
    public void pauseVideo() {
        if (mediaPlayer != null && mediaPrepared) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.pause();
        }
        pendingPlay = false;
    }

    /**
     * Returns -1 until the player is prepared.
     */
    public int getVideoDuration() {
        if (mediaPlayer != null && mediaPrepared)
            return mediaPlayer.getDuration();
        return -1;
    }

    /**
     * Returns 0 until the player is prepared, which is also what the progress label shows then.
     */
    public int getVideoPosition() {
        if (mediaPlayer != null && mediaPrepared)
            return mediaPlayer.getCurrentPosition();
        return 0;
    }

    public boolean isVideoPlaying() {
        return mediaPlayer != null && mediaPrepared && mediaPlayer.isPlaying();
    }

    @Override
    public void onBackPressed() {
        // RESULT_FIRST_USER is distinct from RESULT_OK and RESULT_CANCELED.
        setResult(Activity.RESULT_FIRST_USER, getIntent());
        super.onBackPressed();
    }

    /**
     * Toggles the blur type button between "bs" (type 1) and "bus" (type 2), updating its icon and
     * the overlay; switching to type 2 starts a blur task unless one is running.
     */
    public void onBlurTypeChanged(View v) {
        if (v.getTag().equals("bs")) {
            v.setTag("bus");
            ((ImageButton) v).setImageResource(R.drawable.blur_selected);
            ((OverlayView) findViewById(R.id.overlayView)).setBlurType(2);

            if (!blurRunning)
                runBlurTask();
        } else if (v.getTag().equals("bus")) {
            v.setTag("bs");
            ((ImageButton) v).setImageResource(R.drawable.blur_unselected);
            ((OverlayView) findViewById(R.id.overlayView)).setBlurType(1);
        }
    }

    /**
     * Aspect ratio of the crop window; 0 for both means a free ratio.
     */
    private int aspectRatioX;
    private int aspectRatioY;

    /**
     * Records the pressed button, resets every aspect label to black, highlights the chosen one,
     * sets the ratio it stands for, resets the crop window and then fixes or frees its ratio.
     */
    public void onChangeBlurAreaAspectRatio(View view) {
        selectedBlurAreaType = view.getId();
        ((TextView) findViewById(R.id.btn_aspect_custom)).setTextColor(Color.parseColor("#000000"));
        ((TextView) findViewById(R.id.btn_aspect_five_by_four)).setTextColor(Color.parseColor("#000000"));
        ((TextView) findViewById(R.id.btn_aspect_landscape)).setTextColor(Color.parseColor("#000000"));
        ((TextView) findViewById(R.id.btn_aspect_portrait)).setTextColor(Color.parseColor("#000000"));
        ((TextView) findViewById(R.id.btn_aspect_seven_by_five)).setTextColor(Color.parseColor("#000000"));
        ((TextView) findViewById(R.id.btn_aspect_sixteen_by_nine)).setTextColor(Color.parseColor("#000000"));
        ((TextView) findViewById(R.id.btn_aspect_three_by_two)).setTextColor(Color.parseColor("#000000"));
        ((TextView) findViewById(R.id.btn_aspect_two_by_three)).setTextColor(Color.parseColor("#000000"));
        ((TextView) findViewById(R.id.btn_aspect_four_by_five)).setTextColor(Color.parseColor("#000000"));
        ((TextView) findViewById(R.id.btn_aspect_five_by_seven)).setTextColor(Color.parseColor("#000000"));
        ((TextView) findViewById(R.id.btn_aspect_nine_by_sixteen)).setTextColor(Color.parseColor("#000000"));
        ((TextView) findViewById(R.id.btn_aspect_square)).setTextColor(Color.parseColor("#000000"));
        // An id not matched below keeps the ratio from the previous call.
        if (view.getId() == R.id.btn_aspect_custom) {
            //custom
            aspectRatioX = 0;
            aspectRatioY = 0;

            ((TextView) findViewById(R.id.btn_aspect_custom)).setTextColor(Color.parseColor("#1983AA"));
        } else if (view.getId() == R.id.btn_aspect_five_by_four) {
            //5:4
            aspectRatioX = 5;
            aspectRatioY = 4;

            ((TextView) findViewById(R.id.btn_aspect_five_by_four)).setTextColor(Color.parseColor("#1983AA"));
        } else if (view.getId() == R.id.btn_aspect_landscape) {
            // 2:1
            aspectRatioX = 2;
            aspectRatioY = 1;

            ((TextView) findViewById(R.id.btn_aspect_landscape)).setTextColor(Color.parseColor("#1983AA"));
        } else if (view.getId() == R.id.btn_aspect_portrait) {
            // 1:2
            aspectRatioX = 1;
            aspectRatioY = 2;

            ((TextView) findViewById(R.id.btn_aspect_portrait)).setTextColor(Color.parseColor("#1983AA"));
        } else if (view.getId() == R.id.btn_aspect_seven_by_five) {
            // 7:5
            aspectRatioX = 7;
            aspectRatioY = 5;

            ((TextView) findViewById(R.id.btn_aspect_seven_by_five)).setTextColor(Color.parseColor("#1983AA"));
        } else if (view.getId() == R.id.btn_aspect_sixteen_by_nine) {
            // 16:9
            aspectRatioX = 16;
            aspectRatioY = 9;

            ((TextView) findViewById(R.id.btn_aspect_sixteen_by_nine)).setTextColor(Color.parseColor("#1983AA"));
        } else if (view.getId() == R.id.btn_aspect_three_by_two) {
            // 3:2
            aspectRatioX = 3;
            aspectRatioY = 2;

            ((TextView) findViewById(R.id.btn_aspect_three_by_two)).setTextColor(Color.parseColor("#1983AA"));
        } else if (view.getId() == R.id.btn_aspect_square) {
            // 1:1
            aspectRatioX = 1;
            aspectRatioY = 1;

            ((TextView) findViewById(R.id.btn_aspect_square)).setTextColor(Color.parseColor("#1983AA"));
        } else if (view.getId() == R.id.btn_aspect_two_by_three) {
            // 2:3
            aspectRatioX = 2;
            aspectRatioY = 3;

            ((TextView) findViewById(R.id.btn_aspect_two_by_three)).setTextColor(Color.parseColor("#1983AA"));
        } else if (view.getId() == R.id.btn_aspect_four_by_five) {
            // 4:5
            aspectRatioX = 4;
            aspectRatioY = 5;

            ((TextView) findViewById(R.id.btn_aspect_four_by_five)).setTextColor(Color.parseColor("#1983AA"));
        } else if (view.getId() == R.id.btn_aspect_five_by_seven) {
            // 5:7
            aspectRatioX = 5;
            aspectRatioY = 7;

            ((TextView) findViewById(R.id.btn_aspect_five_by_seven)).setTextColor(Color.parseColor("#1983AA"));
        } else if (view.getId() == R.id.btn_aspect_nine_by_sixteen) {
            // 9:16
            aspectRatioX = 9;
            aspectRatioY = 16;

            ((TextView) findViewById(R.id.btn_aspect_nine_by_sixteen)).setTextColor(Color.parseColor("#1983AA"));
        }

        ((OverlayView) findViewById(R.id.overlayView)).resetCropWindow();
        // Both parts must be positive to lock the ratio; the custom button sets both to 0 and
        // frees it.
        if (aspectRatioX > 0 && aspectRatioY > 0) {
            ((OverlayView) findViewById(R.id.overlayView)).setAspectRatioX(aspectRatioX);
            ((OverlayView) findViewById(R.id.overlayView)).setAspectRatioY(aspectRatioY);
            ((OverlayView) findViewById(R.id.overlayView)).setFixedAspectRatio(true);
        } else {
            ((OverlayView) findViewById(R.id.overlayView)).setFixedAspectRatio(false);
        }
    }


    /**
     * Restores saved state right after inflating the layout, so the restored blur type tag is in
     * place before the "bus" check updates the icon and overlay.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.select_custom_blur_area_with_peview);

        if (savedInstanceState != null) {
            wasPlayingBeforeResume = savedInstanceState.getBoolean("wasPlayingBeforeResume");
            videoPositionBeforeResume = savedInstanceState.getInt("videoPositionBeforeResume");
            videoWidth = savedInstanceState.getInt("videoWidth");
            videoHeight = savedInstanceState.getInt("videoHeight");
            videoRotation = savedInstanceState.getInt("videoRotation");
            selectedBlurAreaType = savedInstanceState.getInt("selectedBlurAreaType");
            // The list is read back as it was stored in onSaveInstanceState; an absent entry keeps
            // the empty list.
            if (savedInstanceState.get("blurModels") != null)
                blurModels = (ArrayList<SavedCropState>) savedInstanceState.getSerializable("blurModels");

            if (savedInstanceState.get("lastBlurRect") != null)
                lastBlurRect = (CropRect) savedInstanceState.getSerializable("lastBlurRect");
            // the blur type button is tagged "bs" (type 1) or "bus" (type 2)
            findViewById(R.id.btnBlurType).setTag(savedInstanceState.getInt("blurType", 1) == 1 ? "bs" : "bus");
        }

        ((BlurEditorApplication) getApplication())
                .getTracker().setScreenName("Blur Area Selection Screen");
        ((BlurEditorApplication) getApplication())
                .getTracker().send(new HitBuilders.ScreenViewBuilder().build());
        // The player, overlay and blur level setup run only when the intent carries extras;
        // otherwise no texture listener is registered and no video loads.
        if (getIntent().getExtras() != null) {

            progressDialog = ProgressDialog.show(this,
                    "",
                    getString(R.string.txtLoadingVideo),
                    true,
                    false);


            ((SeekBar) findViewById(R.id.blur_level_seekbar)).setOnSeekBarChangeListener(createSeekBarListener());
            ((OverlayView) findViewById(R.id.overlayView)).initialize(this, true, shouldShowWatermark());

            if (findViewById(R.id.btnBlurType).getTag().equals("bus")) {
                ((ImageButton) findViewById(R.id.btnBlurType)).setImageResource(R.drawable.blur_selected);
                ((OverlayView) findViewById(R.id.overlayView)).setBlurType(2);
            }

            // The texture starts at 1 x 1 pixels and is resized elsewhere.
            findViewById(R.id.video_texture).setLayoutParams(new FrameLayout.LayoutParams(1, 1));

            videoTexture = (TextureView) findViewById(R.id.video_texture);
            // Registering the listener leads to onSurfaceTextureAvailable once the surface exists,
            // which prepares the player or shows the intro.
            videoTexture.setSurfaceTextureListener(this);
        }

        // The record button is shown only for the custom blur flow.
        if (getIntent().hasExtra("customBlur")) {
            findViewById(R.id.btnBlurSwitch).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.btnBack).setOnClickListener(createBackClickListener());
        findViewById(R.id.btnDone).setOnClickListener(createDoneClickListener());
        findViewById(R.id.btnSettings).setOnClickListener(createSettingsClickListener());

    }

    /**
     * Releases the player if one is still held; onSurfaceTextureDestroyed may already have
     * released it and set the field to null.
     */
    @Override
    public void onDestroy() {
        try {
            if (mediaPlayer != null)
                mediaPlayer.release();

        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Position and playing state are captured only for a prepared player, so values restored
        // in onCreate survive a pause before preparation.
        if (mediaPlayer != null && mediaPrepared) {
            videoPositionBeforeResume = getVideoPosition();
            wasPlayingBeforeResume = isVideoPlaying();
            pauseVideo();
        }
    }

    /**
     * Tag "p" means paused: it switches to "s", shows the pause icon, plays and starts progress
     * updates after 100 ms; tag "s" switches back and pauses; any other tag does nothing.
     */
    public void onPlayPauseVideo(View v) {
        if (v.getTag().toString().equals("p")) {
            v.setTag("s");
            ((Button) v).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_playback_pause, 0, 0, 0);
            playVideo();
            findViewById(R.id.mediaSeekBar).postDelayed(progressRunnable, 100);
        } else if (v.getTag().toString().equals("s")) {
            v.setTag("p");
            ((Button) v).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_playback_play, 0, 0, 0);
            pauseVideo();
        }
    }

    /**
     * Adds nothing beyond the default; the activity's own fields are restored in onCreate.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Reapplies a saved position or playing state once, then clears the saved position so later
     * resumes do not seek again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if ((wasPlayingBeforeResume || videoPositionBeforeResume > 0)) {
            // For a prepared player, this seeks, updates the seek bar and label, and resets the
            // button to "p" so the toggle below leaves it at "s" and playing.
            if (mediaPrepared) {
                if (mediaPlayer != null) {
                    seekVideo(videoPositionBeforeResume);
                    ((SeekBar) findViewById(R.id.mediaSeekBar)).setProgress(getVideoPosition());
                }

                ((TextView) findViewById(R.id.txtVideoProgress)).setText(formatDuration(videoPositionBeforeResume));
                findViewById(R.id.btnPlayPause).setTag("p");
                if (wasPlayingBeforeResume) {
                    if (mediaPlayer != null)
                        playVideo();

                    // This toggle calls playVideo again, which just starts the already started
                    // player.
                    onPlayPauseVideo(findViewById(R.id.btnPlayPause));
                } else {
                    // When not resuming play, the progress runnable is still posted so the seek
                    // bar catches up.
                    findViewById(R.id.mediaSeekBar).postDelayed(progressRunnable, 100);
                }
            } else {
                // Without a prepared player, both values are parked in the pending fields.
                pendingPlay = wasPlayingBeforeResume;
                pendingSeekPosition = videoPositionBeforeResume;
            }
            videoPositionBeforeResume = 0;
        }
    }

    /**
     * Saves the playback, video and selection state that onCreate reads back; blurModels and
     * lastBlurRect are stored as serializable objects.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("videoPositionBeforeResume", videoPositionBeforeResume);
        outState.putBoolean("wasPlayingBeforeResume", wasPlayingBeforeResume);
        outState.putInt("videoWidth", videoWidth);
        outState.putInt("videoHeight", videoHeight);
        outState.putInt("videoRotation", videoRotation);
        outState.putInt("selectedBlurAreaType", selectedBlurAreaType);
        // Restored in onCreate.
        outState.putInt("blurType", (findViewById(R.id.btnBlurType).getTag().equals("bs")) ? 1 : 2);
        outState.putSerializable("blurModels", blurModels);
        outState.putSerializable("lastBlurRect", lastBlurRect);
    }

    /**
     * Steps the blur level by one, keeping it between 0 and 8.
     */
    public void onStepBlurLevel(View view) {
        int progress = ((SeekBar) findViewById(R.id.blur_level_seekbar)).getProgress();
        if (view.getId() == R.id.btnNegativeBlurPower) {
            if (progress > 0) {
                ((SeekBar) findViewById(R.id.blur_level_seekbar)).setProgress(progress - 1);
            }
        } else {
            if (progress < 8)
                ((SeekBar) findViewById(R.id.blur_level_seekbar)).setProgress(progress + 1);
        }
    }

    /**
     * Toggles segment recording. Start adds a segment with the current crop edges and a start time
     * in seconds, and enables the background blur. Stop sets the end time of the last segment, or,
     * with none recorded, adds one from 0 to now covering the current crop.
     */
    public void onStopStartRecording(View view) {
        if (view.getTag().toString().equals("stopblurrecording")) {
            view.setTag("startblurrecording");
            ((Button) view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_record, 0, 0, 0);
            ((OverlayView) findViewById(R.id.overlayView)).setBlurBackground(false);

            if (blurModels.size() > 0) {
                SavedCropState rect = blurModels.get(blurModels.size() - 1);
                // 12,345 ms becomes 12.345 seconds before rounding to two decimals.
                rect.videoInfo.endTime = ShareUtils.roundFloat(getVideoPosition() / 1000f, 2);

                blurModels.set(blurModels.size() - 1, rect);

                // A fresh empty rect marks that no segment is being recorded.
                lastBlurRect = new CropRect();
            } else {
                SavedCropState rect = new SavedCropState();
                rect.videoInfo = new TimeRange();
                // Stopping without a started segment treats everything up to now as one segment.
                rect.videoInfo.startTime = 0;
                rect.cropArea = new CropRect(Edge.LEFT.getCoordinate(),
                        Edge.TOP.getCoordinate(),
                        Edge.RIGHT.getCoordinate(),
                        Edge.BOTTOM.getCoordinate());
                rect.videoInfo.endTime = ShareUtils.roundFloat(getVideoPosition() / 1000f, 2);
                blurModels.add(rect);
            }
        } else if (view.getTag().toString().equals("startblurrecording")) {
            ((OverlayView) findViewById(R.id.overlayView)).setBlurBackground(true);
            SavedCropState rect = new SavedCropState();
            rect.videoInfo = new TimeRange();
            rect.cropArea = new CropRect(Edge.LEFT.getCoordinate(),
                    Edge.TOP.getCoordinate(),
                    Edge.RIGHT.getCoordinate(),
                    Edge.BOTTOM.getCoordinate());

            rect.videoInfo.startTime = ShareUtils.roundFloat(getVideoPosition() / 1000f, 2);
            blurModels.add(rect);

            // Shares the segment's CropRect object, so changes to either are seen by both.
            lastBlurRect = rect.cropArea;

            view.setTag("stopblurrecording");
            ((Button) view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_halt, 0, 0, 0);
        }
    }

    /**
     * When the custom blur intro has not been shown, it closes the loading dialog and runs the
     * intro instead of creating the player; otherwise it prepares the player for this surface.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (getIntent().hasExtra("customBlur") && !PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(getString(R.string.pref_key_showcase_view_shown), false)) {
            if (progressDialog != null)
                progressDialog.dismiss();

            showIntroTutorial();
        } else
            prepareMediaPlayer(surface);
    }

    /**
     * Drops the player when the surface goes away; reset and release are guarded separately so a
     * failing reset still lets release run.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.reset();
            } catch (Exception e) {
            }
            try {
                mediaPlayer.release();
            } catch (Exception e) {
            }
            mediaPlayer = null;
        }
        // Clearing the flag makes every player method fall back to its default values and deferred
        // requests.
        mediaPrepared = false;
        // Nothing uses the SurfaceTexture after this, so TextureView releases it.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // A new blur task starts on each frame update while the video is paused and no task is
        // running.
        if (!isVideoPlaying() && !blurRunning) {
            // isVideoPlaying is also false when the player is missing or not prepared, so updates
            // in those states start tasks too.
            runBlurTask();
        }
    }
}
