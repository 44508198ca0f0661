/*
 * Plays one video in a VideoView and exposes it to PlayerControls through the VideoControl
 * methods. resolveVideoUri takes the file from a "selectedVideo" VideoItem extra, else the intent
 * data. Without either, only an error toast appears. Position and playing state are captured in
 * onPause, carried across recreation in the saved state, and restored in onResume. setupNativeAd
 * fills a native ad view in portrait and falls back to an AdMob banner when no native ad is ready.
 */
package midetix.com.blureditor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;

import midetix.com.blureditor.ui.PlayerControls;
import midetix.com.blureditor.ui.VideoControl;

import java.io.File;

public class VideoPlayerActivity extends Activity implements VideoControl {

    PlayerControls controls;
    ProgressDialog loadingDialog;
    boolean wasPlaying;
    int savedPosition;

    private Uri resolveVideoUri() {
        // The VideoItem extra takes precedence over the intent data, and null from both makes
        // onCreate show the load-error toast.
        return getIntent().hasExtra("selectedVideo") ? Uri.fromFile(new File(((VideoItem) getIntent().getSerializableExtra("selectedVideo")).path))
                : ((getIntent().getData() != null) ? getIntent().getData() : null);
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getBufferPercentage() {
        // Always reports 0, so the controls see no buffered portion.
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        return ((VideoView) findViewById(R.id.videoView))
                .getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return ((VideoView) findViewById(R.id.videoView)).getDuration();
    }

    @Override
    public boolean isPlaying() {
        return ((VideoView) findViewById(R.id.videoView)).isPlaying();
    }

    @Override
    public void onControlsHidden() {
    }

    @Override
    public void onBackPressed() {
        // Back always finishes with RESULT_OK, whether or not the video played.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.video_player_activity);

        // Values saved by onSaveInstanceState are restored before the video is set, so onResume
        // can seek and resume after recreation.
        if (savedInstanceState != null) {
            wasPlaying = savedInstanceState.getBoolean("wasPlayingBeforeResume");
            savedPosition = savedInstanceState.getInt("videoPositionBeforeResume");
        }

        // PlayerControls receives this activity, which answers its position, duration and playback
        // calls through the overridden methods.
        controls = new PlayerControls(this);

        ((BlurEditorApplication) getApplication()).getTracker().setScreenName("Video Player Screen");
        ((BlurEditorApplication) getApplication()).getTracker().send(new HitBuilders.ScreenViewBuilder().build());
        Uri videoUri = resolveVideoUri();
        if (videoUri != null) {
            ((VideoView) findViewById(R.id.videoView)).setVideoURI(videoUri);
            // The loading dialog is indeterminate and not cancelable, and it stays up until a
            // listener or onDestroy dismisses it.
            loadingDialog = ProgressDialog.show(this, "",
                    getString(R.string.txtLoadingVideo), true, false);
            ((VideoView) findViewById(R.id.videoView)).setOnPreparedListener(new VideoPreparedListener2(this));
            // setup completion event
            ((VideoView) findViewById(R.id.videoView)).setOnCompletionListener(new VideoCompletionListener3(this));
            // setup error event
            ((VideoView) findViewById(R.id.videoView)).setOnErrorListener(new VideoErrorListener3(this));
        } else
            Toast.makeText(VideoPlayerActivity.this, R.string.txtVideoLoadError, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDestroy() {
        // The loading dialog goes with the screen, also when the video was still loading.
        if (loadingDialog != null)
            loadingDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Position and playing state are read before pausing, because afterwards isPlaying would
        // report false and resuming would not restart playback.
        savedPosition = ((VideoView) findViewById(R.id.videoView)).getCurrentPosition();
        wasPlaying = ((VideoView) findViewById(R.id.videoView)).isPlaying();
        ((VideoView) findViewById(R.id.videoView)).pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh start (not playing, position 0) skips the seek. A paused video at 5000 ms seeks
        // there but does not start.
        if (wasPlaying || savedPosition > 0) {
            ((VideoView) findViewById(R.id.videoView)).seekTo(savedPosition);
            if (wasPlaying)
                ((VideoView) findViewById(R.id.videoView)).start();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // These store the values captured in onPause, under the keys that onCreate reads back.
        savedInstanceState.putInt("videoPositionBeforeResume", savedPosition);
        savedInstanceState.putBoolean("wasPlayingBeforeResume", wasPlaying);
    }

    @Override
    public void seekTo(int pos) {
        ((VideoView) findViewById(R.id.videoView)).seekTo(pos);
    }

    @Override
    public void pausePlayback() {
        ((VideoView) findViewById(R.id.videoView)).pause();
    }

    @Override
    public void startPlayback() {
        ((VideoView) findViewById(R.id.videoView)).start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        controls.show();
        // Any touch shows the controls, and returning false leaves the event unconsumed.
        return false;
    }

    final void setupNativeAd() {
        // the ad is only shown in portrait orientation
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            return;
        // The native ad is used only when the application holds one and the layout has its
        // container.
        if (((BlurEditorApplication) getApplication()).getVideoPlayerAd() != null && findViewById(R.id.face_book_native_ad) != null) {
            // The container is set to wrap its content so the filled ad takes its natural height.
            findViewById(R.id.face_book_native_ad).getLayoutParams().height = LayoutParams.WRAP_CONTENT;
            ((Button) findViewById(R.id.face_book_native_ad).findViewById(R.id.native_ad_call_to_action)).setCompoundDrawables(null, null, null, null);
            TextView nativeAdTitle = (TextView) findViewById(R.id.face_book_native_ad).findViewById(R.id.native_ad_title);
            TextView nativeAdBody = (TextView) findViewById(R.id.face_book_native_ad).findViewById(R.id.ad_desc);
            ImageView nativeAdIcon = (ImageView) findViewById(R.id.face_book_native_ad).findViewById(R.id.ad_cover_image);
            Button nativeAdCallToAction = (Button) findViewById(R.id.face_book_native_ad).findViewById(R.id.native_ad_call_to_action);
            // Setting the Text
            nativeAdCallToAction.setText(((NativeAd) ((BlurEditorApplication) getApplication()).getVideoPlayerAd()).getAdCallToAction());
            nativeAdTitle.setText(((NativeAd) ((BlurEditorApplication) getApplication()).getVideoPlayerAd()).getAdTitle());
            nativeAdBody.setText(((NativeAd) ((BlurEditorApplication) getApplication()).getVideoPlayerAd()).getAdBody());

            // A cover image cached on the placement is used directly; otherwise the ad icon is
            // downloaded into the same view.
            if (((BlurEditorApplication) getApplication()).getVideoPlayerPlacement().coverImage != null)
                nativeAdIcon.setImageBitmap(((BlurEditorApplication) getApplication()).getVideoPlayerPlacement().coverImage);
            else
                NativeAd.downloadAndDisplayImage(((NativeAd) ((BlurEditorApplication) getApplication()).getVideoPlayerAd()).getAdIcon(), nativeAdIcon);
            ((NativeAd) ((BlurEditorApplication) getApplication()).getVideoPlayerAd()).registerViewForInteraction(findViewById(R.id.face_book_native_ad));
        } else if (((BlurEditorApplication) getApplication()).isAdFree() == false) {
            ((BlurEditorApplication) getApplication()).loadVideoPlayerAd();

            ((BlurEditorApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory("ADMOB AD").setAction("Video player page,loading admob as facebook native ad is not available.").build());
            // This fallback runs only for users who are not ad-free: it starts a new native ad
            // load and requests an AdMob banner with a listener holding this activity.
            AdView mAdView = (AdView) findViewById(R.id.adMobAdView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.setAdListener(new PlayerAdListener(this));
            mAdView.loadAd(adRequest);
        }
    }

}
