/*
 * Runs a video blur or crop job in BlurVideoService and then lets the user play the result, share
 * it or mail the conversion log. startConversion forwards the activity's own intent to the service
 * with a pending result. onActivityResult turns each coded reply into a string in resultMessage
 * plus serviceState, and onPostResume reads that string to move the progress bar, show success or
 * an error dialog, or finish. serviceState and the intent extras go into the saved state, so a
 * screen recreated after the job was reported running or finished does not start it again. Free
 * users see up to four Facebook native ads with an AdMob fallback, and interstitials may be shown
 * after returning from playback or sharing.
 */
package midetix.com.blureditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.analytics.HitBuilders;

import midetix.com.blureditor.util.ShareUtils;

import java.io.File;
import java.util.Date;
import java.util.EnumSet;

public class VideoProcessingActivity extends Activity {
    /**
     * Delay of 80,000 ms (80 s) before timeoutRunnable runs. onCreate posts it only when a fresh
     * job is set up (serviceState idle), and onDestroy removes it.
     */
    private static final int defaultTimeoutMillis = 80000;
    /**
     * Values of serviceState. stateRunning is set only when the service reports
     * conversion_started. stateFinished is set on success, on every error dialog, and on a
     * progress report of 100 or more. The value is saved under "serviceStarted" so a recreated
     * screen can skip starting the job.
     */
    final static int stateIdle = 0;
    final static int stateRunning = 1;
    final static int stateFinished = 2;
    /**
     * state of conversion service
     */
    int serviceState = stateIdle;
    /**
     * One-shot flag, set together with stateRunning when the service reports conversion_started.
     * onPostResume clears it before revealing the back button and the ads, so ads load once per
     * started job rather than on every resume.
     */
    private boolean conversionStarted;
    /**
     * Created with the activity, so it posts to the thread that built it; it only ever carries
     * timeoutRunnable.
     */
    private Handler handler = new Handler();
    /**
     * Request codes passed to startActivityForResult for the share chooser and the player.
     * onActivityResult tells the two returns apart by these codes, and they must differ from
     * BlurVideoService.resultRequestCode, which is tested first.
     */
    private int shareRequestCode = 981274870;
    private int playRequestCode = 981274898;
    /**
     * Wall-clock time in ms when a share chooser was opened. A share return counts toward an
     * interstitial only if more than 10,000 ms have passed since then.
     */
    private long shareStartTime = 0;
    private Runnable timeoutRunnable = new ClearKeepScreenRunnable(this);
    /**
     * Mailbox between onActivityResult and onPostResume. It holds one message at a time:
     * "success@c…", "error@code@source", "errorpostsample@code", a progress value as decimal text,
     * or a status word. A newer reply overwrites one not yet consumed, and most handlers reset it
     * to empty after use so the same message is not acted on twice.
     */
    private String resultMessage = "";
    /**
     * Created in onStop on first use and reused afterwards; it is stopped before each replay so
     * the sound restarts instead of overlapping.
     */
    private Ringtone ringtone;
    /**
     * Dismissed when the log upload reports back; null means there is nothing to dismiss.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Number of 0% progress reports, which drives the initializing label. The shown code never
     * resets it, so it keeps counting for the whole life of the activity.
     */
    private int initializingTicks = 0;
    /**
     * pendingNativeAds starts at 3. Each held native ad that gets shown lowers it and raises
     * loadedNativeAds. When pending reaches exactly 0, loadAdmobFallback compares loadedNativeAds
     * with 3 to choose between an AdMob ad and scrolling the ad strip.
     */
    int pendingNativeAds = 3;
    int loadedNativeAds = 0;
    int scrollOffset = 0;
    int scrollStepsLeft =0;
    /**
     * Copies three extras from the bundle back into the current intent; this class later reads
     * overwrite and exportFile from it. Each key is copied only when the bundle has it, so an
     * absent key leaves the intent as it was. onCreate calls this only when the bundle has
     * exportFile and the intent does not.
     */
    private void restoreExtras(Bundle savedInstanceState) {
        if (savedInstanceState.get("overwrite") != null) {
            getIntent().putExtra("overwrite", savedInstanceState.getBoolean("overwrite"));
        }
        if (savedInstanceState.get("overwritefile") != null) {
            getIntent().putExtra("overwritefile", savedInstanceState.getString("overwritefile"));
        }
        if (savedInstanceState.get("exportFile") != null) {
            getIntent().putExtra("exportFile", savedInstanceState.getString("exportFile"));
        }
    }

    /**
     * Offers video_crop.log from the external storage root as a mail attachment, with a fixed
     * recipient and a subject from resources. Nothing happens when the file is absent. A device
     * with no app able to take the chooser gets a toast instead of a crash. onPostLog calls this
     * only once the bar reaches 100.
     */
    void emailConversionLog()
    {
        File logFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" +
                "video_crop.log");
        if (logFile.exists()) {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            // message/rfc822 narrows the chooser to apps that handle mail messages.
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(
                    Intent.EXTRA_EMAIL,
                    new String[]
                            {
                                    "bugs@mail.example"
                            });
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string
                    .txtVideoConversionLog));
            emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(logFile));
            try {
                startActivity(Intent.createChooser(emailIntent, getString(R.string
                        .txtSendVideoConversionLog)));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(VideoProcessingActivity.this, R.string
                        .txtNoEmailClientInstalled, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Removes the same log file that emailConversionLog attaches. onBackPressed calls it when the
     * screen is left after the job has ended.
     */
    void deleteConversionLog()
    {
        File logFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" +
                "video_crop.log");
        if (logFile.exists()) {
            logFile.delete();
        }
    }
    /**
     * Starts BlurVideoService with the activity's own intent, so every extra this screen received
     * (selected video, export directory, mode flags, overwrite) reaches the service. setClass
     * changes the object that getIntent() returns, so later reads see the service as its component
     * while its extras stay readable.
     */
    final void startConversion() {
        // createPendingResult routes the service's results to onActivityResult under
        // BlurVideoService.resultRequestCode.
        PendingIntent pendingResult = createPendingResult(BlurVideoService.resultRequestCode, new
                Intent(), 0);
        Intent intent = getIntent();
        intent.setClass(getApplicationContext(), BlurVideoService.class);
        // onActivityResult handles reply codes 0, 1, 2, 3 and 5 under this request code and
        // ignores any others.
        intent.putExtra("pending_result", pendingResult);
        startService(intent);
    }

    /**
     * Shows a title-less dialog saying an app is missing, with download and cancel buttons wired
     * to listeners that receive the tag and the dialog. The tag, a package name or "email", also
     * names the analytics screen, for example "Download email app dialog".
     */
    private void showInstallDialog(final String header, String message, final String tag) {
        ((BlurEditorApplication) getApplication()).getTracker().setScreenName("Download " +
                tag + " app dialog");
        ((BlurEditorApplication) getApplication()).getTracker().send(new HitBuilders.ScreenViewBuilder().build());
        final Dialog dialog = new Dialog(VideoProcessingActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(VideoProcessingActivity.this, R.layout
                .download_application_screen, null);
        ((TextView)view.findViewById(R.id.txtHeader)).setText(header);
        ((TextView)view.findViewById(R.id.txtMessage)).setText(message);
        view.findViewById(R.id.btnDownload).setOnClickListener(new DownloadAppClickListener
                (VideoProcessingActivity.this, tag, dialog));
        view.findViewById(R.id.btnCancel).setOnClickListener(new CancelDownloadClickListener
                (VideoProcessingActivity.this, dialog, tag));
        dialog.setCancelable(true);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Runs from onPostResume when resultMessage starts with "success@". It takes the output path
     * from the message and stores it as the exportFile extra, which onPlay and onShare read. It
     * returns the path to the caller as croppedVideoPath with RESULT_OK, counts the job for free
     * users, and switches the screen to its finished state.
     */
    private void onConversionSuccess() {
        ((ProgressBar) findViewById(R.id.prgb)).setProgress(100);
        findViewById(R.id.btnBack).setVisibility(View.GONE);
        findViewById(R.id.btnDone).setVisibility(View.VISIBLE);
        // The path is the text between the first and second "||##" in the message, so the
        // service's RESULT must carry that separator before the path. Example:
        // "success@cjob||##/x/out.mp4" splits into "success@cjob" and "/x/out.mp4". A message
        // without the separator has no element 1 to read.
        String path = resultMessage.split("\\|\\|##")[1];
        getIntent().putExtra("exportFile", path);
        Intent resultIntent = new Intent();
        // For a square crop the caller receives the activity's own intent, carrying every original
        // extra plus croppedVideoPath. Otherwise a fresh intent carries only the path.
        if (getIntent().hasExtra("squarecrop")) {
            resultIntent = getIntent();
        }
        resultIntent.putExtra("croppedVideoPath", path);
        ((BlurEditorApplication) getApplication()).getTracker()
                .send(new HitBuilders.EventBuilder()
                .setCategory("Information")
                .setAction("Blurred successfully.").build());
        // Per-mode counters for free users, read and written back as count + 1 in "appprefrences".
        // instacrop wins over customBlur when both extras are present.
        if (!((BlurEditorApplication) getApplication()).isAdFree()) {
            // Example: a free user's third instacrop job reads 2 from freeInstaBlurVideos and
            // writes 3. The last branch counts every job that has neither extra, square crops
            // included.
            if (getIntent().hasExtra("instacrop")) {
                getSharedPreferences("appprefrences", Context.MODE_PRIVATE).edit().putInt
                        ("freeInstaBlurVideos", getSharedPreferences("appprefrences", Context
                                .MODE_PRIVATE).getInt
                        ("freeInstaBlurVideos", 0) + 1).apply();
            } else if(getIntent().hasExtra("customBlur")){
                getSharedPreferences("appprefrences", Context.MODE_PRIVATE).edit().putInt
                        ("freeArtAndFundBlurVideos", getSharedPreferences("appprefrences", Context
                                .MODE_PRIVATE).getInt
                        ("freeArtAndFundBlurVideos", 0) + 1).apply();
            } else {
                getSharedPreferences("appprefrences", Context.MODE_PRIVATE).edit().putInt
                        ("freeStyleBlurVideos", getSharedPreferences("appprefrences", Context
                                .MODE_PRIVATE).getInt
                        ("freeStyleBlurVideos", 0) + 1).apply();
            }
        }
        // The result is set before the screen can finish, so the caller gets RESULT_OK whether the
        // user leaves through Done or through back; onBackPressed exits directly because the bar
        // is now at 100 and the state is finished.
        setResult(Activity.RESULT_OK, resultIntent);
        // Clearing the message stops onPostResume from running this again. Marking the state
        // finished makes later progress reports (case 2) be ignored.
        resultMessage = "";
        serviceState = stateFinished;
        // The success label names the operation, crop for square crops and blur otherwise, with a
        // space on each side of the word.
        if(getIntent().hasExtra("squarecrop")){
            ((TextView) findViewById(R.id.txtProgressPercent)).setText(String.format(getString(R.string
                            .txtVideoConversionSuccessMessage), " "+getString(R.string.txtCrop)+" "));
        } else{
            ((TextView) findViewById(R.id.txtProgressPercent)).setText(String.format(getString(R.string
                            .txtVideoConversionSuccessMessage), " "+getString(R.string.txtBlur)+" "));
        }

        // Done was made visible at the start of this method; from here it simply finishes the
        // screen.
        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoProcessingActivity.this.finish();
            }
        });
    }

    /**
     * Asks whether to stop the running job, using the shared confirmation layout with its remember
     * checkbox hidden. Yes goes to CancelBlurListener and No to DismissListener, and both receive
     * the dialog. onBackPressed shows this whenever the job has not cleanly ended.
     */
    final void showStopConfirmation() {
        final Dialog dialog = new Dialog(VideoProcessingActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(VideoProcessingActivity.this, R.layout
                .confirmation_dialoge, null);
        ((TextView)view.findViewById(R.id.tvHeader)).setText(R.string
                .txtStopProcessTitle);
        ((TextView)view.findViewById(R.id.tvMessage)).setText(String.format(getString(R.string
                        .txtStopProcessMessage),
                getString(R.string.txtBlur)));
        // GONE removes the checkbox from the layout; the overwrite dialog in onCreate uses
        // INVISIBLE and keeps its space.
        view.findViewById(R.id.chkRemember).setVisibility(View.GONE);
        ((TextView)view.findViewById(R.id.btnPositive)).setText(R.string
                .txtYes);
        view.findViewById(R.id.btnPositive).setOnClickListener
                (new CancelBlurListener(VideoProcessingActivity.this, dialog));
        view.findViewById(R.id.btnNegative).setOnClickListener
                (new DismissListener(VideoProcessingActivity.this, dialog));
        ((TextView)view.findViewById(R.id.btnNegative)).setText
                (R.string.txtNo);
        dialog.setCancelable(true);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Play exported video from the activity
     */
    private void playExportedVideo() {
        try {
            Intent intentActivity = new Intent(VideoProcessingActivity.this,
                    VideoPlayerActivity.class);
            intentActivity.setDataAndType(Uri.fromFile(new File(getIntent().getStringExtra
                    ("exportFile"))), "video/*");
            startActivityForResult(intentActivity, playRequestCode);
        } catch (ActivityNotFoundException exception) {
            // If the player activity cannot be started, an untitled alert says playback is not
            // available instead of the screen crashing.
            AlertDialog dialog = new AlertDialog.Builder(VideoProcessingActivity.this).create();
            dialog.setTitle("");
            dialog.setMessage(getString(R.string.video_play_not_available_error));
            dialog.show();
        }
    }

    /**
     * Reveals the ad area. Free users get native and interstitial ads loaded, while ad-free users
     * see the cup animation on imgSmoke instead. Called from onPostResume once per started job,
     * and from onCreate when the saved state shows the ads were visible.
     */
    private void showAds() {
        findViewById(R.id.adview).setVisibility(View.VISIBLE);
        if(!((BlurEditorApplication)getApplication()).isAdFree()) {
            loadNativeAds();
        } else{
            // The animation is set as the background and started explicitly, because an
            // AnimationDrawable does not run until start is called.
            findViewById(R.id.imgSmoke).setBackgroundResource(R.drawable.cup_animation);
            ((AnimationDrawable) findViewById(R.id.imgSmoke)
                    .getBackground()).start();
        }
    }
    /**
     * Fills the four native ad slots in order, then makes sure both interstitials are requested.
     * Each slot either shows an ad the application already holds or starts its own load.
     */
    private void loadNativeAds() {
        populateFacebookAd1();
        populateFacebookAd2();
        populateFacebookAd3();
        populateFacebookAd4();
        loadInterstitialAds();
    }

    /**
     * Asks the application to load the watching and sharing interstitials only when it holds none,
     * so an ad that is already cached is not replaced.
     */
    private void loadInterstitialAds() {
        if(((BlurEditorApplication)getApplication()).getWatchingVideoAd()==null) {
                ((BlurEditorApplication) getApplication()).loadWatchingVideoAd();
        }
        if(((BlurEditorApplication) getApplication()).getSharingVideoAd()==null) {
                ((BlurEditorApplication) getApplication()).loadSharingVideoAd();
            }
    }

    /**
     * Fills native ad slot 1 inside adview. If the application holds an ad for this slot, the slot
     * is widened, its text and images are bound, the view is registered for clicks, a shown event
     * is tracked, and the counters move. Otherwise a new NativeAd is created for the slot's
     * placement id, and its listener receives the same five views.
     */
    private void populateFacebookAd1() {
        ImageView nativeAdIcon = (ImageView) findViewById(R.id.adview).findViewById(R.id
                .face_book_native_ad_1).findViewById(R.id
                .native_ad_icon);
        TextView nativeAdTitle = (TextView) findViewById(R.id.adview).findViewById(R.id
                .face_book_native_ad_1).findViewById(R.id
                .native_ad_title);
        TextView nativeAdBody = (TextView) findViewById(R.id.adview).findViewById(R.id
                .face_book_native_ad_1).findViewById(R.id
                .ad_desc);
        ImageView nativeAdImage = (ImageView) findViewById(R.id.adview).findViewById(R.id
                .face_book_native_ad_1).findViewById(R.id
                .ad_cover_image);
        TextView nativeAdCallToAction = (TextView) findViewById(R.id.adview).findViewById(R
                .id.face_book_native_ad_1).findViewById(R.id
                .native_ad_call_to_action);
        if (((BlurEditorApplication) getApplication()).getProcessing1Ad() != null) {
            // The width is set in pixels from a dimension resource, and the (int) cast drops any
            // fraction, so 300.6 px becomes 300.
            findViewById(R.id.adview).findViewById(R.id.face_book_native_ad_1)
                    .getLayoutParams().width =
                    (int) getResources().getDimension(R.dimen
                            .face_book_rectangle_native_ad_width);
            nativeAdCallToAction.setText(((NativeAd) ((BlurEditorApplication) getApplication())
                    .getProcessing1Ad()).getAdCallToAction());
            nativeAdTitle.setText(((NativeAd) ((BlurEditorApplication) getApplication()).getProcessing1Ad())
                    .getAdTitle());
            nativeAdBody.setText(((NativeAd) ((BlurEditorApplication) getApplication()).getProcessing1Ad())
                    .getAdBody());
            // Images the application cached on the placement are used directly; otherwise the SDK
            // downloads the ad's icon into the view. The cover image below follows the same rule.
            if (((BlurEditorApplication) getApplication()).getProcessing1Placement().iconImage != null) {
                nativeAdIcon.setImageBitmap(((BlurEditorApplication) getApplication()).getProcessing1Placement().iconImage);
            } else {
                NativeAd.downloadAndDisplayImage(((NativeAd) ((BlurEditorApplication)
                                getApplication())
                                .getProcessing1Ad()).getAdIcon(),
                        nativeAdIcon);
            }
            if (((BlurEditorApplication) getApplication()).getProcessing1Placement().coverImage != null) {
                nativeAdImage.setImageBitmap(((BlurEditorApplication)
                        getApplication()).getProcessing1Placement().coverImage);
            } else {
                NativeAd.downloadAndDisplayImage(((NativeAd) ((BlurEditorApplication)
                                getApplication()).getProcessing1Ad()).getAdCoverImage(),
                        nativeAdImage);
            }
            ((NativeAd) ((BlurEditorApplication) getApplication()).getProcessing1Ad()).registerViewForInteraction
                    (findViewById(R.id.face_book_native_ad_1));
            ((BlurEditorApplication) getApplication()).getTracker()
                    .send(new HitBuilders.EventBuilder()
                            .setCategory("Facebook ad action")
                            .setAction(((BlurEditorApplication) getApplication()).getProcessing1Placement().placementId+
                                    " shown.").build());
            pendingNativeAds--;
            loadedNativeAds++;
            if(pendingNativeAds==0){
                loadAdmobFallback();
            }
        } else {
            // Without a held ad this slot loads its own, caching only the icon. Both listeners get
            // this activity, and the ad listener also gets the views to fill.
            NativeAd nativeAd = new NativeAd(this,
                    VideoProcessingActivity.this.getString(R.string
                            .facebook_ad_video_processing_1_placement_id));
            nativeAd.setImpressionListener(new FacebookAd1ImpressionListener(VideoProcessingActivity.this));
            nativeAd.setAdListener(new FacebookAd1Listener(VideoProcessingActivity.this, nativeAdCallToAction, nativeAdTitle, nativeAdBody, nativeAdIcon, nativeAdImage));
            nativeAd.loadAd(EnumSet.of(NativeAd.MediaCacheFlag.ICON));
        }
    }
    /**
     * Same flow as slot 1, but this slot shows the ad's media in a MediaView and reads its body
     * text from native_ad_body. The held ad is handed to the MediaView instead of binding a cover
     * bitmap.
     */
    private void populateFacebookAd2() {
        ImageView nativeAdIcon = (ImageView) findViewById(R.id.adview).findViewById(R.id
                .face_book_native_ad_2).findViewById(R.id
                .native_ad_icon);
        TextView nativeAdTitle = (TextView) findViewById(R.id.adview).findViewById(R.id
                .face_book_native_ad_2).findViewById(R.id
                .native_ad_title);
        TextView nativeAdBody = (TextView) findViewById(R.id.adview).findViewById(R.id
                .face_book_native_ad_2).findViewById(R.id
                .native_ad_body);
        MediaView nativeAdImage = (MediaView) findViewById(R.id.adview).findViewById(R.id
                .face_book_native_ad_2).findViewById(R.id
                .native_ad_media);
        // Autoplay is set before either branch, so both the held-ad path and the fresh-load path
        // get it.
        nativeAdImage.setAutoplay(true);
        TextView nativeAdCallToAction = (TextView) findViewById(R.id.adview).findViewById(R
                .id.face_book_native_ad_2).findViewById(R.id
                .native_ad_call_to_action);
        if (((BlurEditorApplication) getApplication()).getProcessing2Ad() != null) {
            findViewById(R.id.adview).findViewById(R.id.face_book_native_ad_2)
                    .getLayoutParams().width =
                    (int) getResources().getDimension(R.dimen
                            .face_book_rectangle_native_ad_width);
            nativeAdCallToAction.setText(((NativeAd) ((BlurEditorApplication) getApplication())
                    .getProcessing2Ad()).getAdCallToAction());
            nativeAdTitle.setText(((NativeAd) ((BlurEditorApplication) getApplication()).getProcessing2Ad())
                    .getAdTitle());
            nativeAdBody.setText(((NativeAd) ((BlurEditorApplication) getApplication()).getProcessing2Ad())
                    .getAdBody());
            if (((BlurEditorApplication) getApplication()).getProcessing2Placement().iconImage != null) {
                nativeAdIcon.setImageBitmap(((BlurEditorApplication) getApplication()).getProcessing2Placement().iconImage);
            } else {
                NativeAd.downloadAndDisplayImage(((NativeAd) ((BlurEditorApplication)
                                getApplication()).getProcessing2Ad()).getAdIcon(),
                        nativeAdIcon);
            }
            // setNativeAd lets the MediaView render the ad's own media, so no cached cover image
            // is consulted for this slot.
            nativeAdImage.setNativeAd(((NativeAd) ((BlurEditorApplication) getApplication())
                    .getProcessing2Ad()));
            ((NativeAd) ((BlurEditorApplication) getApplication()).getProcessing2Ad()).registerViewForInteraction
                    (findViewById(R.id.face_book_native_ad_2));
            ((BlurEditorApplication) getApplication()).getTracker()
                    .send(new HitBuilders.EventBuilder()
                            .setCategory("Facebook ad action")
                            .setAction(((BlurEditorApplication) getApplication()).getProcessing2Placement().placementId+
                                    " shown.").build());
            pendingNativeAds--;
            loadedNativeAds++;
            if(pendingNativeAds==0){
                loadAdmobFallback();
            }
        } else{
            // The fresh-load path passes the MediaView where the other slots pass an ImageView for
            // the cover.
            NativeAd nativeAd = new NativeAd(this, VideoProcessingActivity.this.getString(R
                    .string.facebook_ad_video_processing_2_placement_id));
            nativeAd.setImpressionListener(new FacebookAd2ImpressionListener(VideoProcessingActivity.this));
            nativeAd.setAdListener(new FacebookAd2Listener(VideoProcessingActivity.this, nativeAdCallToAction, nativeAdTitle, nativeAdBody, nativeAdIcon, nativeAdImage));
            nativeAd.loadAd(EnumSet.of(NativeAd.MediaCacheFlag.ICON));
        }
    }
    /**
     * Same flow as slot 1, applied to the third slot's views, with its own placement id and
     * listener classes.
     */
    private void populateFacebookAd3() {
        ImageView nativeAdIcon = (ImageView) findViewById(R.id.adview).findViewById(R.id
                .face_book_native_ad_3).findViewById(R.id
                .native_ad_icon);
        TextView nativeAdTitle = (TextView) findViewById(R.id.adview).findViewById(R.id
                .face_book_native_ad_3).findViewById(R.id
                .native_ad_title);
        TextView nativeAdBody = (TextView) findViewById(R.id.adview).findViewById(R.id
                .face_book_native_ad_3).findViewById(R.id
                .ad_desc);
        ImageView nativeAdImage = (ImageView) findViewById(R.id.adview).findViewById(R.id
                .face_book_native_ad_3).findViewById(R.id
                .ad_cover_image);
        TextView nativeAdCallToAction = (TextView) findViewById(R.id.adview).findViewById(R
                .id.face_book_native_ad_3).findViewById(R.id
                .native_ad_call_to_action);
        // As in slot 1, only a held ad is counted here toward pendingNativeAds and
        // loadedNativeAds.
        if (((BlurEditorApplication) getApplication()).getProcessing3Ad() != null) {
            findViewById(R.id.adview).findViewById(R.id.face_book_native_ad_3)
                    .getLayoutParams().width =
                    (int) getResources().getDimension(R.dimen
                            .face_book_rectangle_native_ad_width);
            nativeAdCallToAction.setText(((NativeAd) ((BlurEditorApplication) getApplication())
                    .getProcessing3Ad()).getAdCallToAction());
            nativeAdTitle.setText(((NativeAd) ((BlurEditorApplication) getApplication()).getProcessing3Ad())
                    .getAdTitle());
            nativeAdBody.setText(((NativeAd) ((BlurEditorApplication) getApplication()).getProcessing3Ad())
                    .getAdBody());
            if (((BlurEditorApplication) getApplication()).getProcessing3Placement().iconImage != null) {
                nativeAdIcon.setImageBitmap(((BlurEditorApplication) getApplication()).getProcessing3Placement().iconImage);
            } else {
                NativeAd.downloadAndDisplayImage(((NativeAd) ((BlurEditorApplication)
                                getApplication()).getProcessing3Ad()).getAdIcon(),
                        nativeAdIcon);
            }
            if (((BlurEditorApplication) getApplication()).getProcessing3Placement().coverImage != null) {
                nativeAdImage.setImageBitmap(((BlurEditorApplication)
                        getApplication()).getProcessing3Placement().coverImage);
            } else {
                NativeAd.downloadAndDisplayImage(((NativeAd) ((BlurEditorApplication)
                                getApplication()).getProcessing3Ad()).getAdCoverImage(),
                        nativeAdImage);
            }
            ((NativeAd) ((BlurEditorApplication) getApplication()).getProcessing3Ad()).registerViewForInteraction
                    (findViewById(R.id.face_book_native_ad_3));
            ((BlurEditorApplication) getApplication()).getTracker()
                    .send(new HitBuilders.EventBuilder()
                            .setCategory("Facebook ad action")
                            .setAction(((BlurEditorApplication) getApplication()).getProcessing3Placement().placementId+
                                    " shown.").build());
            pendingNativeAds--;
            loadedNativeAds++;
            if(pendingNativeAds==0){
                loadAdmobFallback();
            }
        } else{
            NativeAd nativeAd = new NativeAd(this,
                  VideoProcessingActivity.this.getString(R.string
                          .facebook_ad_video_processing_3_placement_id));
            nativeAd.setImpressionListener(new FacebookAd3ImpressionListener(VideoProcessingActivity.this));
            nativeAd.setAdListener(new FacebookAd3Listener(VideoProcessingActivity.this, nativeAdCallToAction, nativeAdTitle, nativeAdBody, nativeAdIcon, nativeAdImage));
            nativeAd.loadAd(EnumSet.of(NativeAd.MediaCacheFlag.ICON));
        }
    }
    /**
     * Same flow as slot 1, applied to the fourth slot's views, with its own placement id and
     * listener classes.
     */
    private void populateFacebookAd4() {
        ImageView nativeAdIcon = (ImageView) findViewById(R.id.adview).findViewById(R.id
                .face_book_native_ad_4).findViewById(R.id
                .native_ad_icon);
        TextView nativeAdTitle = (TextView) findViewById(R.id.adview).findViewById(R.id
                .face_book_native_ad_4).findViewById(R.id
                .native_ad_title);
        TextView nativeAdBody = (TextView) findViewById(R.id.adview).findViewById(R.id
                .face_book_native_ad_4).findViewById(R.id
                .ad_desc);
        ImageView nativeAdImage = (ImageView) findViewById(R.id.adview).findViewById(R.id
                .face_book_native_ad_4).findViewById(R.id
                .ad_cover_image);
        TextView nativeAdCallToAction = (TextView) findViewById(R.id.adview).findViewById(R
                .id.face_book_native_ad_4).findViewById(R.id
                .native_ad_call_to_action);
        // As in slot 1, only a held ad is counted here toward pendingNativeAds and
        // loadedNativeAds.
        if (((BlurEditorApplication) getApplication()).getProcessing4Ad() != null) {
            findViewById(R.id.adview).findViewById(R.id.face_book_native_ad_4)
                    .getLayoutParams().width =
                    (int) getResources().getDimension(R.dimen
                            .face_book_rectangle_native_ad_width);
            nativeAdCallToAction.setText(((NativeAd) ((BlurEditorApplication) getApplication())
                    .getProcessing4Ad()).getAdCallToAction());
            nativeAdTitle.setText(((NativeAd) ((BlurEditorApplication) getApplication()).getProcessing4Ad())
                    .getAdTitle());
            nativeAdBody.setText(((NativeAd) ((BlurEditorApplication) getApplication()).getProcessing4Ad())
                    .getAdBody());
            if (((BlurEditorApplication) getApplication()).getProcessing4Placement().iconImage != null) {
                nativeAdIcon.setImageBitmap(((BlurEditorApplication) getApplication()).getProcessing4Placement().iconImage);
            } else {
                NativeAd.downloadAndDisplayImage(((NativeAd) ((BlurEditorApplication)
                                getApplication()).getProcessing4Ad()).getAdIcon(),
                        nativeAdIcon);
            }
            if (((BlurEditorApplication) getApplication()).getProcessing4Placement().coverImage != null) {
                nativeAdImage.setImageBitmap(((BlurEditorApplication)
                        getApplication()).getProcessing4Placement().coverImage);
            } else {
                NativeAd.downloadAndDisplayImage(((NativeAd) ((BlurEditorApplication)
                                getApplication()).getProcessing4Ad()).getAdCoverImage(),
                        nativeAdImage);
            }
            ((NativeAd) ((BlurEditorApplication) getApplication()).getProcessing4Ad()).registerViewForInteraction
                    (findViewById(R.id.face_book_native_ad_4));
            ((BlurEditorApplication) getApplication()).getTracker()
                    .send(new HitBuilders.EventBuilder()
                            .setCategory("Facebook ad action")
                            .setAction(((BlurEditorApplication) getApplication()).getProcessing4Placement().placementId+
                                    " shown.").build());
            pendingNativeAds--;
            loadedNativeAds++;
            if(pendingNativeAds==0){
                loadAdmobFallback();
            }
        } else{
            NativeAd nativeAd = new NativeAd(this,
                    VideoProcessingActivity.this.getString(R.string
                            .facebook_ad_video_processing_4_placement_id));
            nativeAd.setImpressionListener(new FacebookAd4ImpressionListener(VideoProcessingActivity.this));
            nativeAd.setAdListener(new FacebookAd4Listener(VideoProcessingActivity.this, nativeAdCallToAction, nativeAdTitle, nativeAdBody, nativeAdIcon, nativeAdImage));
            nativeAd.loadAd(EnumSet.of(NativeAd.MediaCacheFlag.ICON));
        }
    }
    /**
     * Called from the populate methods when pendingNativeAds hits 0. Fewer than 3 Facebook ads
     * shown loads an AdMob ad into its own view; otherwise the ad-scroll runnable is posted on
     * hsAds after 5000 ms.
     */
    final void loadAdmobFallback(){
        // Example: if only two held ads were shown, loadedNativeAds is 2 and the AdMob square ad
        // is requested. With three or more shown, the ad strip scrolls after 5000 ms instead.
        if(loadedNativeAds<3) {
            ((BlurEditorApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("ADMOB AD")
                    .setAction("Video processing page," + "loading square ad as only "+loadedNativeAds
                            +" of 3 facebook native ad is available.").build());
            // Creating and loading adView.
            com.google.android.gms.ads.AdView mAdView = (com.google.android.gms.ads.AdView) findViewById(R.id
                    .video_process_page_admob_ad_view);
            // A default request with no targeting options.
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.setAdListener(new AdMobFallbackListener(VideoProcessingActivity.this));
            mAdView.loadAd(adRequest);
        } else{
            // postDelayed on the view runs the scroll on the main thread after 5000 ms, using a
            // runnable bound to this activity.
            findViewById(R.id.hsAds).postDelayed(createAdScrollRunnable(), 5000);
        }
    }

    /**
     * Builds a new AdScrollRunnable for this activity on each call, so every post gets its own
     * instance.
     */
    @NonNull
    final Runnable createAdScrollRunnable() {
        return new AdScrollRunnable(VideoProcessingActivity.this);
    }

    /**
     * Three request codes arrive here: the service's pending result, the share chooser and the
     * player. Service replies are only converted into resultMessage and serviceState, which
     * onPostResume later interprets. The share and play returns decide whether to show an
     * interstitial and whether to load a new one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == BlurVideoService.resultRequestCode) {
            // Any result code not listed below leaves resultMessage and serviceState untouched.
            switch (resultCode) {
                // The "success@c" prefix is what onPostResume matches, and RESULT follows it,
                // carrying the output path after "||##". The state is marked finished here, so
                // progress replies that arrive later are dropped.
                case 0:
                    serviceState = stateFinished;
                    resultMessage = "success@c" + data.getStringExtra("RESULT");

                    break;
                case 1:
                    // Produces "error@<code>@<RESULT>", with code 0 when result_code is absent, so
                    // the second field is always a number.
                    resultMessage = "error@" + ((data.hasExtra("result_code"))
                            ? (data.getIntExtra("result_code", 0) + "@") : "0@") + data.getStringExtra("RESULT");

                    break;
                // The double is stored as decimal text, so 37.5 becomes "37.5". Reports that
                // arrive after the job finished are dropped, so a late one cannot overwrite a
                // success or error message still waiting for onPostResume.
                case 2:
                    if (serviceState != stateFinished) {
                        resultMessage = String.valueOf(data.getDoubleExtra("RESULT", 0));
                    }
                    break;
                // Status words are stored as sent. "conversion_started" becomes "0", so
                // onPostResume starts the initializing label; it also sets the state to running
                // and raises the one-shot ads flag. Any other word is left for onPostResume to
                // match.
                case 3:
                    resultMessage = data.getStringExtra("RESULT");

                    if (resultMessage.equals("conversion_started")) {
                        resultMessage = "0";
                        serviceState = stateRunning;
                        conversionStarted = true;
                    }
                    break;
                // Example: result_code 11 gives "errorpostsample@11". With no code the message is
                // "errorpostsample@", which splitting on "@" reduces to one field because trailing
                // empty strings are dropped, so onPostResume uses code 0.
                case 5:
                    resultMessage = "errorpostsample@"+((data.hasExtra("result_code")) ? data.getIntExtra("result_code", 0) : "");

                    break;

            }
        }
        else if(requestCode==shareRequestCode){
            // A share that took 10 s or less shows no interstitial. For example, leaving the
            // chooser after 4 s skips this whole block.
            if(new Date().getTime()-shareStartTime>10000){
                boolean reloadSharingVideoAd = false;
                // The Facebook share interstitial is preferred. If it is missing or not loaded,
                // the share-ad request is flagged and, for users who are not ad free (they have no
                // AdMob interstitial), the AdMob one is shown if ready.
                if(((BlurEditorApplication) getApplication()).getSharingVideoAd()==null||!( (InterstitialAd)
                        ((BlurEditorApplication) getApplication()).getSharingVideoAd()).isAdLoaded()){
                    // A reload is flagged unless the sharing placement exists and is already
                    // loading, so a second request is not started on top of one in progress.
                    if(((BlurEditorApplication)getApplication()).getSharingVideoPlacement()==null||!(((BlurEditorApplication)  getApplication()).getSharingVideoPlacement()).isLoading()){
                        reloadSharingVideoAd = true;
                    }
                    ((BlurEditorApplication)getApplication()).setShareVideoAdRequested(true);
                    if(!((BlurEditorApplication)getApplication()).isAdFree()&&((BlurEditorApplication)getApplication()).sharingInterstitial.isLoaded()){
                        ((BlurEditorApplication)getApplication()).sharingInterstitial.show();
                        ((BlurEditorApplication)getApplication()).getTracker()
                                .send(new HitBuilders.EventBuilder()
                                        .setCategory("Facebook ad action")
                                        .setAction(getString(R.string
                                                .facebook_intersitial_after_sharing_video) + " shown.").build());
                    }
                } else{
                    ((InterstitialAd) ((BlurEditorApplication) getApplication()).getSharingVideoAd()).show();
                    ((BlurEditorApplication) getApplication()).getTracker()
                            .send(new HitBuilders.EventBuilder()
                                    .setCategory("Facebook ad action")
                                    .setAction(getString(R.string
                                            .facebook_intersitial_after_sharing_video) + " shown.").build());
                    // A shown interstitial is used up, so a new one is loaded.
                    reloadSharingVideoAd = true;
                }
                if(reloadSharingVideoAd) {
                    ((BlurEditorApplication) getApplication()).loadSharingVideoAd();
                }
            }
        }
        else if(requestCode==playRequestCode){
            // Reloading is the default. It is turned off only for a free user who has no ready
            // Facebook ad while the watching placement is already loading. An ad-free user with no
            // Facebook ad still triggers a reload.
            boolean reloadWatchingVideoAd = true;
            if(((BlurEditorApplication) getApplication()).getWatchingVideoAd()==null||!( (InterstitialAd)
                    ((BlurEditorApplication) getApplication()).getWatchingVideoAd()).isAdLoaded()) {
                if(!((BlurEditorApplication)getApplication()).isAdFree()) {
                    ((BlurEditorApplication) getApplication()).setWatchVideoAdRequested(true);
                    if(((BlurEditorApplication)getApplication()).getWatchingVideoPlacement()!=null&&(((BlurEditorApplication)  getApplication()).getWatchingVideoPlacement()).isLoading()){
                        reloadWatchingVideoAd = false;
                    }
                    // The AdMob watching interstitial is shown only when it has loaded; otherwise
                    // only the request flag set above remains.
                    if(((BlurEditorApplication)getApplication()).watchingInterstitial.isLoaded()){
                        ((BlurEditorApplication) getApplication()).watchingInterstitial.show();
                        ((BlurEditorApplication) getApplication()).getTracker()
                                .send(new HitBuilders.EventBuilder()
                                        .setCategory("Admob ad action")
                                        .setAction(((BlurEditorApplication) getApplication()).watchingInterstitial.getAdUnitId() + " shown.").build());
                    }
                }
            } else{
                ((InterstitialAd) ((BlurEditorApplication) getApplication()).getWatchingVideoAd()).show();
                ((BlurEditorApplication) getApplication()).getTracker()
                        .send(new HitBuilders.EventBuilder()
                                .setCategory("Facebook ad action")
                                .setAction(getString(R.string
                                        .facebook_intersitial_after_watching_video) + " shown.").build());
            }
            if(reloadWatchingVideoAd) {
                ((BlurEditorApplication) getApplication()).loadWatchingVideoAd();
            }
        }
    }



    /**
     * The screen is left directly only when serviceState is finished and the bar is at 0 or at 100
     * or more. Example: an error after reaching 40% leaves the state finished but the bar at 40,
     * so the stop confirmation appears instead. A direct exit cancels the notification, deletes
     * the conversion log and finishes.
     */
    @Override
    public void onBackPressed() {
        if (serviceState == stateFinished && (((ProgressBar) findViewById(R.id
                .prgb)).getProgress() >= 100||((ProgressBar) findViewById(R.id
                .prgb)).getProgress() <=0)) {
            NotificationManager notificationManager =
                    (NotificationManager) getApplicationContext().getSystemService(Context
                            .NOTIFICATION_SERVICE);
            notificationManager.cancel(1234555);
            deleteConversionLog();
            finish();
        } else {
            showStopConfirmation();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    /**
     * Builds the screen, restores state, and starts the job only when serviceState is still idle.
     * Ad-free users get a separate layout. With saved state, serviceState comes from the bundle:
     * if it is idle the job setup runs again, otherwise the saved flags rebuild the ad area and
     * the finished view. The back button is wired and shown in every case.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature has to be requested before setContentView, which follows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if(((BlurEditorApplication) getApplication()).isAdFree()) {
            setContentView(R.layout.video_processing_activity_pro);
        } else{
            setContentView(R.layout.video_processing_activity);
        }
        // The screen is kept on while the job runs. The flag is added on every creation, including
        // recreations.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ((BlurEditorApplication)getApplication()).getTracker().setScreenName("Blur processing screen");
        // serviceState is read before the idle check below, so a screen recreated after the job
        // started skips starting it again. A missing key falls back to idle.
        if (savedInstanceState != null) {

            serviceState = savedInstanceState.getInt("serviceStarted", stateIdle);
        }
        if (savedInstanceState != null) {
            // Extras are restored only when the intent has lost exportFile, so values already in
            // the intent are not overwritten.
            if (savedInstanceState.get("exportFile") != null && !getIntent().hasExtra
                    ("exportFile")) {
                restoreExtras(savedInstanceState);
            }
        }
        if (serviceState == stateIdle) {
            ((BlurEditorApplication) getApplication()).getTracker().send(new HitBuilders.ScreenViewBuilder().build());
            // The timeout is posted only for a fresh job, not on a recreation after the job
            // started.
            handler.postDelayed(timeoutRunnable, defaultTimeoutMillis);
            //get directory of exported video
            String dirName = getIntent().getStringExtra("exportDirectory");
            // The target file is the export directory plus the source video's file name:
            // "/a/b/clip.mp4" gives "clip.mp4" in that directory. A path with no "/" is used
            // whole, because lastIndexOf returns -1 and the substring starts at 0.
            String videoPath = ((VideoItem) getIntent().getSerializableExtra
                    ("selectedVideo")).path;
            final File file = new File(dirName, videoPath.substring(videoPath
                    .lastIndexOf("/") + 1));
            // The job starts at once for a square crop, when no earlier output of this video
            // exists in the export directory, or when the overwrite extra is already present. Only
            // an existing output without those flags makes the user choose first.
            if (getIntent().hasExtra("squarecrop") || !file.exists() || getIntent().hasExtra
                    ("overwrite")) {
                //start service to start the cropping operation by calling a service.
                startConversion();
            } else {//ask for overwrite for previous processed video.

                // The overwrite dialog passes the target file to its confirm listener. The
                // negative button reads as save-as-new and goes to DismissDialogClickListener.
                final Dialog dialog = new Dialog(VideoProcessingActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                View view = View.inflate(VideoProcessingActivity.this, R.layout
                        .confirmation_dialoge, null);
                ((TextView) view.findViewById(R.id.tvHeader)).setText(R.string
                        .txtOverwrite);
                ((TextView) view.findViewById(R.id.tvMessage)).setText(R.string
                        .txtMessageOverwrite);
                ((TextView) view.findViewById(R.id.btnPositive)).setText(R.string
                        .txtOverwrite);
                view.findViewById(R.id.chkRemember).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.btnPositive).setOnClickListener
                        (new OverwriteConfirmListener(VideoProcessingActivity.this, dialog, file));
                view.findViewById(R.id.btnNegative).setOnClickListener
                        (new DismissDialogClickListener(VideoProcessingActivity.this, dialog));
                ((TextView) view.findViewById(R.id.btnNegative)).setText(R.string
                        .txtSaveAsNew);
                dialog.setCancelable(true);
                dialog.setContentView(view);
                dialog.show();
            }

        } else {
            // This branch runs only with saved state, because serviceState starts idle and in
            // onCreate changes only from the bundle. Ads are restored only if they were visible
            // when the state was saved, and the finished view only if the bar had reached 100
            // then.
            if (savedInstanceState.getBoolean("showADS", false)) {
                showAds();
                if (savedInstanceState.getBoolean("videoConverted")) {
                    findViewById(R.id.btnBack).setVisibility(View.GONE);
                    findViewById(R.id.btnDone).setVisibility(View.VISIBLE);
                    ((ProgressBar) findViewById(R.id
                            .prgb)).setProgress(100);
                    ((TextView) findViewById(R.id.txtProgressPercent)).setText(String.format(getString(R.string
                                    .txtVideoConversionSuccessMessage), " "+getString(R.string.txtBlur)+" "));
                    findViewById(R.id.btnDone).setOnClickListener(new CancelNotificationClickListener(VideoProcessingActivity.this));

                }
            }
        }
        // This runs after every branch, so it also shows the back button that a restored finished
        // view had hidden, leaving both back and Done visible.
        findViewById(R.id.btnBack).setOnClickListener(new ActivityActionClickListener(VideoProcessingActivity.this));
        findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The keep-screen-on timeout must not outlive the screen.
        handler.removeCallbacks(timeoutRunnable);
        super.onDestroy();
    }

    /**
     * Plays the output only once the bar is at 100, which happens after success or when a finished
     * screen is restored. Before that a toast asks the user to wait, naming crop or blur according
     * to the squarecrop extra.
     */
    public void onPlay(View view) {
        if (((ProgressBar) findViewById(R.id
                .prgb)).getProgress() >= 100) {
            playExportedVideo();
        } else {
            Toast.makeText(VideoProcessingActivity.this, String.format(getString(R.string
                            .txtMessageProcessCompleteWait),
                    getIntent().hasExtra("squarecrop")?getString(R.string.txtCrop):getString(R.string.txtBlur)),
                    Toast
                    .LENGTH_LONG).show();
        }
    }

    /**
     * Uses the same progress gate as onPlay before offering the conversion log by mail.
     */
    public void onPostLog(View view) {
        if (((ProgressBar) findViewById(R.id
                .prgb)).getProgress() >= 100) {
            emailConversionLog();
        } else {
            Toast.makeText(VideoProcessingActivity.this, String.format(getString(R.string
                            .txtMessageProcessCompleteWait),
                    getIntent().hasExtra("squarecrop")?getString(R.string.txtCrop):getString(R.string.txtBlur)), Toast
                    .LENGTH_LONG).show();
        }
    }

    /**
     * Consumes the message that onActivityResult stored. The order of tests matters:
     * "errorpostsample" has to be checked before "error", which it also starts with, and the exact
     * status words have to be checked before the last branch, which parses the message as a
     * number.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs once per started job, because the flag is cleared before the ads are shown.
        if (conversionStarted) {
            conversionStarted = false;
            findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
            showAds();
        }
        if (resultMessage != null) {
            // The job's notification is cancelled before the screen switches to its finished view.
            if (resultMessage.startsWith("success@")) {
                NotificationManager notificationManager =
                        (NotificationManager) getApplicationContext().getSystemService(Context
                                .NOTIFICATION_SERVICE);
                notificationManager.cancel(698320);
                onConversionSuccess();
            } else if (resultMessage.startsWith("errorpostsample")) {
                NotificationManager notificationManager =
                        (NotificationManager) getApplicationContext().getSystemService(Context
                                .NOTIFICATION_SERVICE);
                notificationManager.cancel(698320);
                // Code 0 is the default when the message carries none. Codes 11 and 12 get their
                // own dialogs, and every other value gets the general problem dialog; for example,
                // "errorpostsample@12" shows the corrupted-video message.
                int errorCode = 0;
                if (resultMessage.split("@").length > 1) {
                    errorCode = Integer.parseInt(resultMessage.split("@")[1].trim());
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(VideoProcessingActivity.this);
                if (errorCode == 11) {
                    builder.setTitle(R.string
                            .txtInSufficentStorage)
                            .setMessage(R.string
                                    .txtInsufficentStorageMessage)
                            .setCancelable(false)
                            .setPositiveButton(R.string
                                            .txtOK,
                                    new ExitConfirmDialogListener(VideoProcessingActivity.this));
                    ((BlurEditorApplication) getApplication()).getTracker()
                            .send(new HitBuilders.EventBuilder()
                                    .setCategory("Error")
                                    .setAction("Device ran out of space.").build());
                }else if (errorCode == 12) {
                    builder.setTitle("").setMessage(R.string
                            .txtCorruptedVideoMessage)
                            .setCancelable(false)
                            .setPositiveButton(R.string
                                            .txtOK,
                                    new ExitCancelDialogListener(VideoProcessingActivity.this));
                    ((BlurEditorApplication) getApplication()).getTracker()
                            .send(new HitBuilders.EventBuilder()
                                    .setCategory("Error")
                                    .setAction("Video seems to be corrupted.").build());
                } else{
                    builder.setTitle("").setMessage(R.string
                            .txtProblematicVideoMessage)
                            .setCancelable(false)
                            .setPositiveButton(R.string
                                            .txtOK,
                                    new ExitRetryDialogListener(VideoProcessingActivity.this));
                    ((BlurEditorApplication) getApplication()).getTracker()
                            .send(new HitBuilders.EventBuilder()
                                    .setCategory("Error")
                                    .setAction("video creating problem during conversion.").build());
                }
                // Each branch builds a non-cancelable dialog whose only button goes to a listener
                // holding this activity. Clearing the message prevents a repeat on the next
                // resume, and the finished state lets back exit when the bar is at 0 or 100.
                builder.create().show();
                resultMessage = "";
                serviceState = stateFinished;
            }
            else if (resultMessage.startsWith("error")) {
                NotificationManager notificationManager =
                        (NotificationManager) getApplicationContext().getSystemService(Context
                                .NOTIFICATION_SERVICE);
                notificationManager.cancel(698320);
                int errorCode = 0;
                // The message is "error@<code>@<source>", the code 0 when the service sent none;
                // "error@9@fnf" gives code 9 and source "fnf".
                if (resultMessage.split("@").length > 1) {
                    errorCode = Integer.parseInt(resultMessage.split("@")[1].trim());
                }
                // With only two fields, the second one serves as both code and source; for
                // example, "error@9" gives code 9 and source "9".
                String errorSource = "";
                if (resultMessage.split("@").length > 2) {
                    errorSource = resultMessage.split("@")[2].trim();
                } else {
                    errorSource = resultMessage.split("@")[1].trim();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(VideoProcessingActivity.this);
                // The title is cleared here; codes 11 and 13 set their own titles below.
                builder.setTitle("");
                // A source of fnf or io takes precedence over any code: "error@11@io" shows the
                // cropping-error dialog, not the storage one.
                if (errorSource.equals("fnf")||errorSource.equals("io")) {
                    builder.setMessage(R.string
                            .txtCroppingError).setCancelable(false)
                            .setPositiveButton(R.string
                                            .txtOK,
                                    new ProcessingDoneListener(VideoProcessingActivity.this));
                    ((BlurEditorApplication) getApplication()).getTracker()
                            .send(new HitBuilders.EventBuilder()
                                    .setCategory("Error")
                                    .setAction("Cropping temporary error.").build());
                } else {
                    // The codes checked here are 9, 11, 12, 13, 15 and 4, each with its own
                    // message and listener. Among them only 13 and 15 send no analytics event.
                    if (errorCode == 9) {
                        builder.setMessage(R.string
                                .txtCroppingExtensionError).setCancelable(false)
                                .setPositiveButton(R.string
                                                .txtOK,
                                        new ProcessingCloseListener(VideoProcessingActivity.this));
                        ((BlurEditorApplication) getApplication()).getTracker()
                                .send(new HitBuilders.EventBuilder()
                                        .setCategory("Error")
                                        .setAction("Cropping extension error.").build());
                    }else if (errorCode == 11) {
                        builder.setTitle(R.string
                                .txtInSufficentStorage)
                                .setMessage(R.string
                                        .txtInsufficentStorageMessage)
                                .setCancelable(false)
                                .setPositiveButton(R.string
                                                .txtOK,
                                        new ProcessingQuitListener(VideoProcessingActivity.this));
                        ((BlurEditorApplication) getApplication()).getTracker()
                                .send(new HitBuilders.EventBuilder()
                                        .setCategory("Error")
                                        .setAction("Device ran out of space.").build());
                    }else if (errorCode == 12) {
                        builder.setTitle("").setMessage(R.string
                                .txtCorruptedVideoMessage)
                                .setCancelable(false)
                                .setPositiveButton(R.string
                                                .txtOK,
                                        new ProcessingStopListener(VideoProcessingActivity.this));
                        ((BlurEditorApplication) getApplication()).getTracker()
                                .send(new HitBuilders.EventBuilder()
                                        .setCategory("Error")
                                        .setAction("Video seems to be corrupted.").build());
                    }else if (errorCode == 13) {
                        builder.setTitle(R.string
                                .txtFileNotExist).setMessage(R.string
                                .txtFileNotExistMessage)
                                .setCancelable(false)
                                .setPositiveButton(R.string
                                                .txtOK,
                                        new ProcessingEndListener(VideoProcessingActivity.this));
                    }else if (errorCode == 15) {
                        builder.setTitle("Please choose different video").setMessage("Video can be cropped only once, please use the original video.")
                                .setCancelable(false)
                                .setPositiveButton(R.string
                                                .txtOK,
                                        new ProcessingFinishListener(VideoProcessingActivity.this));
                    }
                    else if (errorCode == 4) {
                        builder.setMessage(R.string
                                .txtProcessInvalidVideoError).setCancelable(false)
                                .setPositiveButton(R.string
                                                .txtOK,
                                        new ProcessingAbortListener(VideoProcessingActivity.this));
                        ((BlurEditorApplication) getApplication()).getTracker()
                                .send(new HitBuilders.EventBuilder()
                                        .setCategory("Error")
                                        .setAction("Please try to play the original video with your Video Player to check if it works.").build());
                    }
                    else {
                        ((BlurEditorApplication) getApplication()).getTracker()
                                .send(new HitBuilders.EventBuilder()
                                        .setCategory("Error")
                                        .setAction("Cropping un-identified error.").build());
                        // Any other code offers a yes/no choice handled by the log listeners when
                        // a network is available. Offline, it shows a format-not-supported message
                        // with a single OK button.
                        if (ShareUtils.isNetworkAvailable(VideoProcessingActivity.this)) {
                            builder.setMessage(R.string
                                    .txtVideoCropError).setCancelable(false)
                                    .setPositiveButton(R.string
                                                    .txtYes,
                                            new FfmpegLogClickListener(VideoProcessingActivity.this))
                                    .setNegativeButton(R.string
                                            .txtNo, new FfmpegLogCancelListener
                                            (VideoProcessingActivity.this));
                        } else {//no network, show format not supported
                            ((BlurEditorApplication) getApplication()).getTracker()
                                    .send(new HitBuilders.EventBuilder()
                                            .setCategory("Info")
                                            .setAction("internet not available,Did not ask user to upload ffmpg log.").build());
                            builder.setMessage(R.string
                                    .txtVideoFormatnotSupported).setCancelable(false)
                                    .setPositiveButton(R.string
                                                    .txtOK,
                                            new ProcessingExitListener(VideoProcessingActivity
                                                    .this));
                        }
                    }
                }
                builder.create().show();
                resultMessage = "";
                serviceState = stateFinished;
            }
            else if(resultMessage.equals("uplssuccess")||resultMessage.equals("uplserror"))
            {
                // An upload result only closes the progress dialog, when there is one, and records
                // the outcome as an event.
                if(progressDialog!=null){
                    progressDialog.dismiss();
                }
                if(resultMessage.equals("uplssuccess")) {
                    ((BlurEditorApplication) getApplication()).getTracker()
                            .send(new HitBuilders.EventBuilder()
                                    .setCategory("Info")
                                    .setAction("ffmpg log uploaded.").build());
                } else{
                    ((BlurEditorApplication) getApplication()).getTracker()
                            .send(new HitBuilders.EventBuilder()
                                    .setCategory("Error")
                                    .setAction("ffmpg log did not upload.").build());
                }

            }
            else if (resultMessage.equals("conversion_stopped")) {
                // A stopped job returns RESULT_CANCELED to the caller before the screen closes.
                setResult(RESULT_CANCELED);
                finish();
            } else {
                //cast percent field to an integer and use it to set progress.
                if (resultMessage.length() > 0) {
                    // Any numeric report first makes sure a watching interstitial placement
                    // exists, requesting one if the application has none.
                    if(((BlurEditorApplication)getApplication()).getWatchingVideoPlacement()==null){
                        ((BlurEditorApplication)getApplication()).loadWatchingVideoAd();
                    }
                    // The cast truncates, so "99.9" gives 99: the bar stays below 100 while the
                    // label shows the unrounded value. Only a value of 100 or more reaches the
                    // finished branch.
                    int percent = (int) Double.parseDouble(resultMessage);
                    // Repeated 0% reports count as initializing ticks. The first shows 0, then the
                    // label changes on every tenth one and shows ticks / 10, so after 30 reports it
                    // shows 3.
                    if (percent == 0) {
                        initializingTicks++;
                        if(initializingTicks%10==0) {
                            ((TextView) findViewById(R.id.txtProgressPercent)).setText(String
                                    .format(getString(R.string.txtInitializing), initializingTicks / 10));
                        }
                        else{
                            if(initializingTicks==1){
                                ((TextView) findViewById(R.id.txtProgressPercent)).setText(String
                                        .format(getString(R.string.txtInitializing), 0));
                            }
                        }
                    } else if (percent < 100) {
                        ((ProgressBar) findViewById(R.id
                                .prgb)).setProgress(percent);
                        // The primary extra switches the label to the artwork wording. Both
                        // formats receive the original double, not the truncated percent.
                        if(getIntent().hasExtra("primary")) {
                            ((TextView) findViewById(R.id.txtProgressPercent)).setText(String
                                    .format(getString(R.string.txtProgressCreatingArtWork), Double.parseDouble
                                            (resultMessage)));
                        }
                        else {
                            ((TextView) findViewById(R.id.txtProgressPercent)).setText(String
                                    .format(getString(R.string.txtProgress), Double.parseDouble
                                            (resultMessage)));
                        }
                    } else {
                        // A report of 100 or more only marks the job finished. The bar and the
                        // label are left for the success message to update.
                        serviceState = stateFinished;
                    }
                    // Cleared after a numeric report so the same value is not applied twice.
                    resultMessage = "";
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Saves what onCreate needs to rebuild the screen: the service state under "serviceStarted",
     * whether the ads were showing, every intent extra so that restoreExtras can recover
     * exportFile and the overwrite flags, and whether the bar had reached 100.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("serviceStarted", serviceState);
        outState.putBoolean("showADS",findViewById(R.id.adview).getVisibility()==View.VISIBLE);
        outState.putAll(getIntent().getExtras());
        outState.putBoolean("videoConverted",((ProgressBar) findViewById(R.id
                .prgb)).getProgress() >= 100);
        super.onSaveInstanceState(outState);
    }

    /**
     * Shares the output once the bar is at 100. The view's tag picks the target. "email" opens a
     * mail chooser and "other" a generic video chooser. Any other tag is treated as a package
     * name: an installed app gets a chooser limited to it, and an app with no launch intent gets
     * an install dialog if its tag is one of the listed ones. Every launched share records
     * shareStartTime and uses shareRequestCode, so onActivityResult can decide on an interstitial.
     */
    public void onShare(final View view) {
        if (((ProgressBar) findViewById(R.id
                .prgb)).getProgress() >= 100) {
            // The tag is trimmed before any lookup. The launch intent is fetched first, but only
            // the package-name branch uses it.
            String packageName = view.getTag().toString().trim();

            Intent launchIntent = getPackageManager().getLaunchIntentForPackage
                    (packageName);
            if (packageName.equals("email")) {
                shareStartTime = new Date().getTime();
                Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                sendIntent.setType("message/rfc822");
                // Like the other paths, the mail attaches exportFile as EXTRA_STREAM.
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(getIntent().getStringExtra("exportFile"))));
                // The chooser title here is a fixed string, while the other paths use the
                // share_using resource.
                startActivityForResult(Intent.createChooser(sendIntent, "Send Email"), shareRequestCode);
            }else if (packageName.equals("other")) {
                shareStartTime = new Date().getTime();
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(getIntent()
                        .getStringExtra("exportFile"))));
                intent.setType("video/*");
                startActivityForResult(Intent.createChooser(intent, getString(R
                        .string.share_using)), shareRequestCode);
            } else {
                if (launchIntent != null) {
                    ((BlurEditorApplication) getApplication()).getTracker()
                            .send(new HitBuilders.EventBuilder()
                                    .setCategory("Action")
                                    .setAction("Clicked share using "+packageName+".").build());
                    shareStartTime = new Date().getTime();
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // setPackage restricts ACTION_SEND to the app behind the launch intent, so the
                    // chooser lists only that app's share targets.
                    intent.setPackage(launchIntent.getPackage());
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(getIntent().getStringExtra("exportFile"))));
                    intent.setType("video/*");
                    startActivityForResult(Intent.createChooser(intent, getString(R.string.share_using)), shareRequestCode);
                } else {
                    // A tag not listed here shows nothing. Each install dialog fills its two texts
                    // from format strings with the app's display name.
                    switch (view.getTag().toString()) {
                        case "com.facebook.orca":
                            showInstallDialog(String.format(getString(R
                                            .string.txtMessageNotInstalled),
                                    "Facebook"), String.format(getString(R
                                            .string.txtTitleNotInstalled),
                                    "Facebook"), view.getTag().toString());
                            break;
                        case "com.facebook.katana":
                            showInstallDialog(String.format(getString(R
                                            .string.txtMessageNotInstalled),
                                    "Facebook"), String.format(getString(R
                                            .string.txtTitleNotInstalled),
                                    "Facebook"), view.getTag().toString());
                            break;
                        case "com.whatsapp":
                            showInstallDialog(String.format(getString(R
                                            .string.txtMessageNotInstalled),
                                    "Whatsapp"), String.format(getString(R
                                            .string.txtTitleNotInstalled),
                                    "Whatsapp"), view.getTag().toString());
                            break;
                        case "com.google.android.youtube":
                            showInstallDialog(String.format(getString(R
                                            .string.txtMessageNotInstalled),
                                    "Youtube"), String.format(getString(R
                                            .string.txtTitleNotInstalled),
                                    "Youtube"), view.getTag().toString());
                            break;
                        case "com.twitter.android":
                            showInstallDialog(String.format(getString(R
                                            .string.txtMessageNotInstalled),
                                    "Twitter"), String.format(getString(R
                                            .string.txtTitleNotInstalled),
                                    "Twitter"), view.getTag().toString());
                            break;
                        case "com.instagram.android":
                            showInstallDialog(String.format(getString(R
                                            .string.txtMessageNotInstalled),
                                    "Instagram"), String.format(getString(R
                                            .string.txtTitleNotInstalled),
                                    "Instagram"), view.getTag().toString());
                            break;
                        case "email":
                            showInstallDialog(String.format(getString(R
                                            .string.txtMessageNotInstalled),
                                    "Email application"), String.format(getString(R
                                            .string.txtTitleNotInstalled),
                                    "Email application"), view.getTag().toString());
                            break;
                    }
                }
            }
        } else {
            Toast.makeText(VideoProcessingActivity.this, String.format(getString(R.string
                            .txtMessageProcessCompleteWait),
                    getIntent().hasExtra("squarecrop")?getString(R.string.txtCrop):getString(R.string.txtBlur)), Toast
                    .LENGTH_LONG).show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * For free users, leaving the screen while the bar is strictly between 0 and 100 plays the
     * default notification sound; at 0 (still initializing) or at 100 (done) nothing plays. The
     * ringtone is created on first use, and later calls stop it first so playback restarts. Any
     * failure is only printed.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(!((BlurEditorApplication)getApplication()).isAdFree()) {
            if (((ProgressBar) findViewById(R.id
                    .prgb)).getProgress() < 100 && ((ProgressBar) findViewById(R.id
                    .prgb)).getProgress() > 0) {
                try {
                    if (ringtone != null) {
                        ringtone.stop();
                    } else {
                        ringtone = RingtoneManager.getRingtone(getApplicationContext(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                    }
                    // play runs on both paths, for a newly created ringtone and for one just
                    // stopped, so each qualifying stop sounds once.
                    ringtone.play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
