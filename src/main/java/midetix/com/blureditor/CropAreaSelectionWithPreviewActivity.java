/*
 * Lets the user pick a crop rectangle over a looping preview of the selected video and returns it
 * in the video's own pixels when it can be computed. onCreate loads the file behind a progress
 * dialog. Once the video is prepared, onVideoReady starts playback, and the player's info event
 * records the decoded size and waits for layout. The play/pause button's tag, "p" for paused and
 * "s" for playing, drives onPlayPauseVideo, while progressUpdater keeps the seek bar and time
 * label current. computeCropArea scales the cropper's Edge coordinates to video pixels, puts them
 * in the result and finishes. savedPosition and wasPlaying carry playback across pause, resume and
 * recreation.
 */
package midetix.com.blureditor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.edmodo.cropper.cropwindow.edge.Edge;
import com.google.android.gms.analytics.HitBuilders;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CropAreaSelectionWithPreviewActivity extends Activity {

    /**
     * Decoded video size from the player's info event, kept across recreation. computeCropArea
     * falls back to it when neither the metadata nor ffmpeg gives a resolution.
     */
    protected int videoWidth = 0;
    protected int videoHeight = 0;

    ProgressDialog progressDialog;
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                ((SeekBar) findViewById(R.id.mediaSeekBar)).setProgress(((VideoView) findViewById(R.id.videoView)).getCurrentPosition());
                ((TextView) findViewById(R.id.txtVideoProgress)).setText(formatDuration(((VideoView) findViewById(R.id.videoView)).getCurrentPosition()));
                // Reposts every 100 ms while more than 150 ms remain. On a 10,000 ms clip,
                // position 9,800 posts again (200 left) but 9,900 stops (100 left).
                if (((VideoView) findViewById(R.id.videoView)).getDuration() - ((VideoView) findViewById(R.id.videoView)).getCurrentPosition() > 150) {
                    findViewById(R.id.mediaSeekBar).postDelayed(progressUpdater, 100);
                }
            } catch (Throwable error) {
                //Views may be gone once the activity is closed
            }
        }
    };
    /**
     * Filled in onPause and restored from the bundle. A non-zero value tells onVideoReady and
     * onResume that playback is being restored rather than started fresh.
     */
    private int savedPosition = 0;
    private boolean wasPlaying = false;

    String formatDuration(long duration) {
        // Negative input throws; zero is allowed and gives 00:00.
        if (duration < 0)
            throw new IllegalArgumentException("Duration must be greater than zero!");

        // Takes off whole hours, then minutes, then seconds, and drops leftover milliseconds.
        // 3,725,400 ms gives 1 h, 2 min, 5 s, printed as 01:02:05, while 65,000 ms prints 01:05.
        long hours = TimeUnit.MILLISECONDS.toHours(duration);
        duration -= TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(duration);
        duration -= TimeUnit.MINUTES.toMillis(minutes);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(duration);

        if (hours > 0)
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        else
            return String.format("%02d:%02d", minutes, seconds);
    }

    @NonNull
    private View.OnClickListener createSettingsListener() {
        return new CropSettingsClickListener(this);
    }

    @NonNull
    private View.OnClickListener createDoneListener() {
        return new ApplyCropClickListener(this);
    }

    @NonNull
    private View.OnClickListener createBackListener() {
        return new BackButtonClickListener(this);
    }

    /**
     * Registers a one-shot global layout listener on the video view, unless the activity is finishing.
     */
    final void waitForLayout() {
        // A finishing activity gets no listener, so no layout work is queued for a screen that is
        // closing.
        if (!this.isFinishing())
            findViewById(R.id.videoView).getViewTreeObserver().addOnGlobalLayoutListener(new OverlayLayoutListener(this));
    }

    protected Point getFfmpegResolution(String inputPath) {
        try {
            //Method that uses the ffmpeg to get resolution.
            //Some videos might fail with the MediaMetadataRetriever, if it is the case the resolution will be aquired here
            final boolean[] done = {false};
            ((BlurEditorApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory("Action").setAction("getCroppedAreaWithRespectToOriginalVideo:getFFMPEGResolution").build());
            // The one-element arrays let FfmpegOutputListener, which receives them, hand back the
            // probed values and the finished flag.
            FfmpegCommander fc = new FfmpegCommander(this.getApplicationContext());
            final String[] probedWidth = {""};
            final String[] probedHeight = {""};
            fc.probeMedia(inputPath, new FfmpegOutputListener(this, done, probedWidth, probedHeight));

            // Blocks the calling thread, checking every 500 ms. There is no timeout: the call
            // returns only once done[0] is set, or with null if the sleep is interrupted.
            while (!done[0]) {
                Thread.sleep(500);
            }

            // Both probed strings must be non-empty. A value that is not a number after trimming
            // throws, and the catch turns that into null.
            if (probedWidth.length > 0 && probedWidth[0].length() > 0 && probedHeight.length > 0 && probedHeight[0].length() > 0) {
                return new Point(Integer.parseInt(probedWidth[0].trim()), Integer.parseInt(probedHeight[0].trim()));
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return null;
    }

    /**
     * On a fresh start the video plays and is toggled, and the dialog dismissed, after 500 ms.
     * After returning with a saved position, only the dialog is dismissed.
     */
    protected void onVideoReady() {
        // A zero position means a fresh start. After a pause, onResume handles seeking and
        // playback, so here only the dialog is dismissed.
        if (savedPosition == 0) {
            ((VideoView) findViewById(R.id.videoView)).start();
            //Do a pause at 500 ms
            findViewById(R.id.videoView).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Goes through the button's toggle, so the button's tag and icon are updated
                    // along with the player.
                    onPlayPauseVideo(findViewById(R.id.btnPlayPause));
                    try {
                        progressDialog.dismiss();
                    } catch (Exception exception) {
                        //Cannot dismiss progress dialog
                    }
                }
            }, 500);
        } else {
            try {
                progressDialog.dismiss();
            } catch (Exception exception) {
                //Cannot dismiss progress dialog
            }
        }

    }

    protected void computeCropArea(String videoPath, int w, int h) {
        //Extract the actual resolution of the original video
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        String widthAsString = null;
        String heightAsString = null;
        int videoOrientation = 0;

        try {
            try {
                // If the plain path is rejected, a second attempt passes it with an empty header
                // map. A failure there is only reported, and extraction below still runs on the
                // retriever.
                retriever.setDataSource(videoPath);
            } catch (IllegalArgumentException illegalArgumentException) {
                ((BlurEditorApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory("Error").setAction("getCroppedAreaWithRespectToOriginalVideo:MediaMetadataRetriever:" + illegalArgumentException.getMessage()).build());
                try {
                    retriever.setDataSource(videoPath, new HashMap<String, String>());
                } catch (Exception e) {
                    ((BlurEditorApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory("Error").setAction("getCroppedAreaWithRespectToOriginalVideo:MediaMetadataRetriever:" + e.getMessage()).build());
                }
            }

            //Width is read from the height key and height from the width key
            if (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT) != null) {
                widthAsString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            } else {
                widthAsString = null;
            }

            if (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) != null) {
                heightAsString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            } else {
                heightAsString = null;
            }

            //The rotation is only read on Jelly Bean MR1 (4.2) and above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // A file with no rotation tag is stored as shown.
                String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                // A rotation tag that is not a number throws NumberFormatException; the finally
                // block still releases the retriever.
                videoOrientation = rotation == null ? 0 : Integer.parseInt(rotation);
            } else {
                videoOrientation = 0;
            }
        } finally {
            try {
                // Released in finally so the retriever is freed even when extraction throws.
                retriever.release();
            } catch (Exception ex) {
                // Ignore failures while cleaning up.
                ex.printStackTrace();
            }
        }


        float originalWidth = 0;
        float originalHeight = 0;
        //If the metadata is missing use ffmpeg
        if (widthAsString == null || heightAsString == null || widthAsString.length() == 0 || heightAsString.length() == 0) {
            Point res = getFfmpegResolution(videoPath);
            if (res != null) {
                // Swapped like the metadata above, so originalWidth holds the height value and
                // originalHeight the width value, whichever source supplied them.
                originalWidth = res.y;
                originalHeight = res.x;
            } else {
                // Falls back to the size recorded from the player's info event, swapped the same
                // way. If that event never fired, both are 0 and no crop area is produced.
                originalWidth = videoHeight;
                originalHeight = videoWidth;
                ((BlurEditorApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory("Error").setAction("getCroppedAreaWithRespectToOriginalVideo:getFFMPEGResolution:Method failed ").build());
            }
        } else {
            originalWidth = Float.parseFloat(widthAsString.trim());
            originalHeight = Float.parseFloat(heightAsString.trim());
        }

        //Get the cropped area and compute the real values on the original resoluition taking into consideration that the resolution in activity is smaller due to screen size restrictions
        //The current activity shows a video that has maximum the size of the screen. The actual videoo might be bigger.
        RectF croppedArea = null;

        //Used to take out the offset of the view im the screen on x and y
        if (originalWidth > 0.f && originalHeight > 0.f) {
            // Orientation 0 maps view width w to the width-key value and h to the height-key
            // value. Keys of 1920 by 1080 shown at w 960, h 540 give both scales 2, so an edge 100
            // px right of the view's left becomes x 200.
            if (videoOrientation == 0) {
                //Video is exactly as user sees it in the selection screen
                float scaleX = originalHeight / w;
                float scaleY = originalWidth / h;
                croppedArea = new RectF((Edge.LEFT.getCoordinate() - findViewById(R.id.videoView).getLeft()) * scaleX, (Edge.TOP.getCoordinate() - findViewById(R.id.videoView).getTop()) * scaleY, scaleX * (Edge.RIGHT.getCoordinate() - findViewById(R.id.videoView).getLeft()), scaleY * (Edge.BOTTOM.getCoordinate() - findViewById(R.id.videoView).getTop()));
            } else if (videoOrientation % 90 == 0 || (originalHeight == videoHeight && originalWidth == videoWidth)) {
                //This means we need for some strange reason to invert the relation between x and y.

                float scaleX = originalHeight / h;
                // Chosen for 90, 180 or 270 degrees, or when the swapped extracted sizes equal the
                // decoded ones. Here x uses originalWidth / w and y uses originalHeight / h. A 90
                // degree clip with keys 1920 by 1080 shown at w 540, h 960 gives an x scale of
                // 1080 / 540 = 2 and a y scale of 1920 / 960 = 2. Any other orientation leaves
                // croppedArea null.
                float scaleY = originalWidth / w;
                croppedArea = new RectF((Edge.LEFT.getCoordinate() - findViewById(R.id.videoView).getLeft()) * scaleY, (Edge.TOP.getCoordinate() - findViewById(R.id.videoView).getTop()) * scaleX, scaleY * (Edge.RIGHT.getCoordinate() - findViewById(R.id.videoView).getLeft()), scaleX * (Edge.BOTTOM.getCoordinate() - findViewById(R.id.videoView).getTop()));
            }
        }

        // The incoming intent is reused as the result, so its extras, including selectedVideo, go
        // back to the caller along with the four crop values in video pixels.
        Intent data = getIntent();
        // With no crop area, no result is set here, yet the activity still finishes. The caller
        // then sees whatever result was set before, RESULT_CANCELED by default.
        if (croppedArea != null) {
            data.putExtra("CropAreaXPosition", croppedArea.left);
            data.putExtra("CropAreaYPosition", croppedArea.top);

            data.putExtra("CropAreaWidth", croppedArea.width());
            data.putExtra("CropAreaHeight", croppedArea.height());
            setResult(Activity.RESULT_OK, data);
        }

        finish();
    }

    @Override
    public void onBackPressed() {
        // RESULT_FIRST_USER separates leaving with back from both a finished crop and a cancelled
        // result.
        setResult(Activity.RESULT_FIRST_USER, getIntent());
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.select_area_with_peview);

        // Restores the keys written in onSaveInstanceState, so onVideoReady and onResume can tell
        // a recreated screen from a fresh one.
        if (savedInstanceState != null) {
            wasPlaying = savedInstanceState.getBoolean("wasPlayingBeforeResume");
            savedPosition = savedInstanceState.getInt("videoPositionBeforeResume");
            videoWidth = savedInstanceState.getInt("videoWidth");
            videoHeight = savedInstanceState.getInt("videoHeight");
        }

        ((BlurEditorApplication) getApplication()).getTracker().setScreenName("Crop Area Selection Screen");
        ((BlurEditorApplication) getApplication()).getTracker().send(new HitBuilders.ScreenViewBuilder().build());

        // Without extras, no video is loaded and no player listeners are attached, but the buttons
        // are still wired below.
        if (getIntent().getExtras() != null) {
            VideoItem selectedVideo = (VideoItem) getIntent().getSerializableExtra("selectedVideo");

            ((VideoView) findViewById(R.id.videoView)).setVideoURI(Uri.fromFile(new File(selectedVideo.path)));
            //Wait for the onVideoReady method to be called. This happens when the video is ready
            progressDialog = ProgressDialog.show(CropAreaSelectionWithPreviewActivity.this, "", getString(R.string.txtLoadingVideo), true, false);

            ((VideoView) findViewById(R.id.videoView)).setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setLooping(true);

                    onVideoReady();

                    mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            //Start waiting for resolution to be computed by waiting for the overlay view to be centered correctly
                            waitForLayout();

                            ((SeekBar) findViewById(R.id.mediaSeekBar)).setMax(((VideoView) findViewById(R.id.videoView)).getDuration());
                            ((TextView) findViewById(R.id.txtMediaDuration)).setText(" / " + formatDuration(((VideoView) findViewById(R.id.videoView)).getDuration()));

                            // The view's info listener is cleared only on API 17 and later, where
                            // that setter exists. Each time this block runs, it registers another
                            // layout listener and rewrites the stored size.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                ((VideoView) findViewById(R.id.videoView)).setOnInfoListener(null);
                            }

                            // The local names shadow the fields, hence the qualified assignments
                            // below.
                            int videoWidth = mp.getVideoWidth();
                            int videoHeight = mp.getVideoHeight();

                            CropAreaSelectionWithPreviewActivity.this.videoHeight = videoHeight;
                            CropAreaSelectionWithPreviewActivity.this.videoWidth = videoWidth;
                            // Returning false leaves the event unhandled.
                            return false;
                        }
                    });
                }
            });

            ((VideoView) findViewById(R.id.videoView)).setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Puts the button back in its paused state, so the toggle scheduled 1,500 ms
                    // later starts playback again from the player's current position.
                    try {
                        ((Button) findViewById(R.id.btnPlayPause)).setTag("p");
                        ((Button) findViewById(R.id.btnPlayPause)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_playback_play, 0, 0, 0);
                        ((Button) findViewById(R.id.btnPlayPause)).setText("0");
                        ((SeekBar) findViewById(R.id.mediaSeekBar)).setProgress(((VideoView) findViewById(R.id.videoView)).getCurrentPosition());
                        ((TextView) findViewById(R.id.txtVideoProgress)).setText(formatDuration(((VideoView) findViewById(R.id.videoView)).getCurrentPosition()));

                        //Toggle playback again after 1500 ms
                        findViewById(R.id.videoView).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onPlayPauseVideo(findViewById(R.id.btnPlayPause));
                            }
                        }, 1500);
                    } catch (Exception exception) {
                        //App has probably crashed or it has been put on background
                    }

                }
            });

            ((VideoView) findViewById(R.id.videoView)).setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    ((BlurEditorApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory("Exception").setAction("OnErrorListener:Error Occured:").build());
                    // Returning true tells the player the error was handled; beyond the analytics
                    // event nothing else is done and the screen stays open.
                    return true;
                }
            });
        }

        findViewById(R.id.btnBack).setOnClickListener(createBackListener());
        findViewById(R.id.btnDone).setOnClickListener(createDoneListener());
        findViewById(R.id.btnSettings).setOnClickListener(createSettingsListener());

    }

    @Override
    public void onPause() {
        super.onPause();
        // Read before pause(), so wasPlaying reflects the state the user left rather than the
        // paused one.
        savedPosition = ((VideoView) findViewById(R.id.videoView)).getCurrentPosition();
        wasPlaying = ((VideoView) findViewById(R.id.videoView)).isPlaying();
        ((VideoView) findViewById(R.id.videoView)).pause();
    }

    public void onPlayPauseVideo(View view) {
        // Tag "p" means paused: start, and schedule the progress updater after 1,000 ms. Tag "s"
        // means playing: pause only when the player allows it, otherwise the tag stays "s". Any
        // other tag is ignored.
        if (view.getTag().toString().equals("p")) {
            view.setTag("s");
            ((Button) view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_playback_pause, 0, 0, 0);
            ((VideoView) findViewById(R.id.videoView)).start();
            findViewById(R.id.mediaSeekBar).postDelayed(progressUpdater, 1000);

        } else if (view.getTag().toString().equals("s")) {
            if (((VideoView) findViewById(R.id.videoView)).canPause()) {
                view.setTag("p");
                ((Button) view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_playback_play, 0, 0, 0);
                ((VideoView) findViewById(R.id.videoView)).pause();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs only when onPause or the bundle recorded something. On a fresh start, playback
        // begins from onVideoReady instead.
        if (wasPlaying || savedPosition > 0) {

            ((VideoView) findViewById(R.id.videoView)).seekTo(savedPosition);

            ((SeekBar) findViewById(R.id.mediaSeekBar)).setProgress(((VideoView) findViewById(R.id.videoView)).getCurrentPosition());
            ((TextView) findViewById(R.id.txtVideoProgress)).setText(formatDuration(savedPosition));
            // Forcing "p" lets the toggle below flip the button to "s" and schedule the updater,
            // after start() has already begun playback.
            findViewById(R.id.btnPlayPause).setTag("p");

            if (wasPlaying) {
                ((VideoView) findViewById(R.id.videoView)).start();
                onPlayPauseVideo(findViewById(R.id.btnPlayPause));
            } else
                findViewById(R.id.mediaSeekBar).postDelayed(progressUpdater, 100);

        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // These keys match the ones read in onCreate.
        savedInstanceState.putInt("videoPositionBeforeResume", savedPosition);
        savedInstanceState.putBoolean("wasPlayingBeforeResume", wasPlaying);
        savedInstanceState.putInt("videoWidth", videoWidth);
        savedInstanceState.putInt("videoHeight", videoHeight);
    }

}
