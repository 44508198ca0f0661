/*
 * Runs whole blur jobs on small generated clips. A main-screen button opens the chooser, the
 * in-app picker's result opens the blur or crop screen, and each finished screen's result goes
 * back to the main screen, which starts the next screen, until the processing screen starts
 * BlurVideoService. The service runs on the test thread with real ffmpeg and writes into the
 * export directory. There, frames of the output are compared with the source inside and outside
 * the chosen window. The helpers share one chain of state, current and screen, so pick, next, back
 * and runService must be called in the order the app moves through its screens.
 */
package midetix.com.blureditor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;

import midetix.com.blureditor.util.ShareUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Free Style, Art and Fun and crop-to-square blurs end to end: the main screen's buttons, the blur
 * and crop screens, the processing screen and the service it starts, real ffmpeg on small clips.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class BlurJobsTest {

    private Application app;
    private MainActivity main;
    private File export;
    /**
     * The last request the main screen started for a result; back() answers it, and next()
     * replaces it.
     */
    private ShadowActivity.IntentForResult current;
    /**
     * The controller of the screen built from current; runService, the recreate test and the
     * second crop pass all read it.
     */
    private ActivityController<? extends Activity> screen;

    @Before
    public void setUp() {
        // The free status is set directly, so no splash or billing check has to run before the
        // main screen.
        BlurEditorApplication.cachedStatus = StatusCodes.FREE_VERSION;
        app = RuntimeEnvironment.getApplication();
        // The video flows read files from external storage, so this permission is granted before
        // any screen checks it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        export = new File(ShareUtils.getExportDirectory(app));
    }

    @Test
    public void freeStyleBlursAroundTheChosenArea() throws Exception {
        // Two seconds of 320x240, which clip() also registers with the platform media shadows.
        File src = clip("free.mp4", 320, 240, 2);
        BlurAreaSelectionWithPreviewActivity editor = (BlurAreaSelectionWithPreviewActivity) pick(R.id.btnFreeStyleBlur, src);
        startPreview(editor).findViewById(R.id.btnNegative).performClick(); // no square crop
        // The 320x240 picture shows at 360x270, 61 px down; the window's bottom-right corner is
        // dragged so that it covers video (32,24)-(160,120).
        drag(editor.findViewById(R.id.overlayView), 324, 304, 180, 196);
        editor.findViewById(R.id.btnDone).performClick();
        // Done finishes the editor with its result; back() passes that result to the main screen
        // and starts the screen that follows, the processing screen.
        back(editor);
        runService();

        File out = new File(export, "free.mp4");
        // Free Style keeps the source's size and length.
        assertEquals("320x240", size(out));
        assertEquals(2.0, duration(out), 0.15);
        // Frames taken at 1.05 s, well inside the clip, as raw bytes with three per pixel.
        byte[] a = TestMedia.frame(src, 1.05), b = TestMedia.frame(out, 1.05);
        // The rectangle (38,30)-(154,114) lies 6 px inside the window (32,24)-(160,120) and must
        // match the source, so this mode blurs around the window. The outside sample skips
        // (24,16)-(168,128), which reaches 8 px beyond the window, so pixels near the window's
        // border count in neither sample.
        assertTrue(diff(a, b, 320, 38, 30, 154, 114, true) < 3);
        assertTrue(diff(a, b, 320, 24, 16, 168, 128, false) > 10);
        // One job is counted under the Free Style key of the app's preferences and none under the
        // Art and Fun key.
        assertEquals(1, counters().getInt("freeStyleBlurVideos", 0));
        assertEquals(0, counters().getInt("freeArtAndFundBlurVideos", 0));
    }

    @Test
    public void artAndFunBlursEachRegionOnlyDuringItsTime() throws Exception {
        // The first-run intro (a job of its own) was seen before.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.pref_key_showcase_view_shown), true).commit();
        File src = clip("art.mp4", 320, 240, 3);
        BlurAreaSelectionWithPreviewActivity editor = (BlurAreaSelectionWithPreviewActivity) pick(R.id.btnArtAndFunBlur, src);
        startPreview(editor).findViewById(R.id.btnNegative).performClick();
        View overlay = editor.findViewById(R.id.overlayView), blur = editor.findViewById(R.id.btnBlurSwitch);
        editor.findViewById(R.id.btnBlurType).performClick(); // blur inside the window
        drag(overlay, 324, 304, 180, 196); // window = video (32,24)-(160,120)
        editor.findViewById(R.id.btnPlayPause).performClick(); // playing from 0.2 s
        play(300);
        blur.performClick(); // region A from 0.5 s
        play(700);
        blur.performClick(); // to 1.2 s
        // A drag that starts inside the window at (108,142) moves it by 144x108 screen px, which
        // is 128x96 video px at the 1.125 scale, so its corner (32,24) becomes (160,120).
        drag(overlay, 108, 142, 252, 250); // window moved to video (160,120)-(288,216)
        play(600);
        blur.performClick(); // region B from 1.8 s, left open: Done ends it at the video's end
        play(300);
        editor.findViewById(R.id.btnDone).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNegative).performClick(); // Save
        back(editor);
        runService();

        File out = new File(export, "art.mp4");
        // The output keeps its full 3 s even though region B is only closed by Done.
        assertEquals(3.0, duration(out), 0.15);
        byte[] a = TestMedia.frame(src, 0.85), b = TestMedia.frame(out, 0.85), c = TestMedia.frame(src, 2.55), d = TestMedia.frame(out, 2.55);
        // At 0.85 s only region A (0.5 s to 1.2 s) is active, so A's inner rectangle differs from
        // the source. B's rectangle, (166,126)-(282,210), lies 6 px inside B and still matches.
        assertTrue(diff(a, b, 320, 38, 30, 154, 114, true) > 10);
        assertTrue(diff(a, b, 320, 166, 126, 282, 210, true) < 3);
        // At 2.55 s only region B (1.8 s to the end) is active, so the two rectangles swap roles.
        assertTrue(diff(c, d, 320, 38, 30, 154, 114, true) < 3);
        assertTrue(diff(c, d, 320, 166, 126, 282, 210, true) > 10);
        // This time only the Art and Fun counter goes up.
        assertEquals(1, counters().getInt("freeArtAndFundBlurVideos", 0));
        assertEquals(0, counters().getInt("freeStyleBlurVideos", 0));
    }

    @Test
    public void artAndFunWithOneRegionBlursOnlyDuringIt() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.pref_key_showcase_view_shown), true).commit();
        for (boolean inside : new boolean[]{false, true}) { // blur around the window, then inside it
            File src = clip("one" + inside + ".mp4", 320, 240, 3);
            BlurAreaSelectionWithPreviewActivity editor = (BlurAreaSelectionWithPreviewActivity) pick(R.id.btnArtAndFunBlur, src);
            startPreview(editor).findViewById(R.id.btnNegative).performClick();
            if (inside) editor.findViewById(R.id.btnBlurType).performClick();
            editor.findViewById(R.id.btnPlayPause).performClick(); // playing from 0.2 s
            play(300);
            editor.findViewById(R.id.btnBlurSwitch).performClick(); // the one region, from 0.5 s
            play(1000);
            editor.findViewById(R.id.btnBlurSwitch).performClick(); // to 1.5 s
            play(300);
            editor.findViewById(R.id.btnDone).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btnNegative).performClick(); // Save
            back(editor);
            runService();

            // The whole frame against the source: blurred in part inside the region's time only.
            File out = new File(export, "one" + inside + ".mp4");
            // An empty rectangle with inside false counts every pixel, so these compare whole
            // frames. 0.25 s is before the region, 1.0 s is inside its 0.5 s to 1.5 s span and 2.5
            // s is after it; the thresholds are lower than elsewhere because untouched pixels
            // dilute the mean.
            assertTrue(diff(TestMedia.frame(src, 0.25), TestMedia.frame(out, 0.25), 320, 0, 0, 0, 0, false) < 1);
            assertTrue(diff(TestMedia.frame(src, 1.0), TestMedia.frame(out, 1.0), 320, 0, 0, 0, 0, false) > 5);
            assertTrue(diff(TestMedia.frame(src, 2.5), TestMedia.frame(out, 2.5), 320, 0, 0, 0, 0, false) < 1);
        }
    }

    @Test
    public void blurTypeAndLevelOutliveATurn() throws Exception {
        BlurAreaSelectionWithPreviewActivity editor = (BlurAreaSelectionWithPreviewActivity) pick(R.id.btnFreeStyleBlur, clip("turn.mp4", 320, 240, 2));
        startPreview(editor).findViewById(R.id.btnNegative).performClick();
        editor.findViewById(R.id.btnBlurType).performClick(); // blur inside the window
        ((SeekBar) editor.findViewById(R.id.blur_level_seekbar)).setProgress(7);
        // recreate() destroys and rebuilds the activity as a configuration change does; the same
        // controller, screen, then holds the new instance.
        editor = (BlurAreaSelectionWithPreviewActivity) screen.recreate().get();

        ImageButton type = editor.findViewById(R.id.btnBlurType);
        // The type button's icon, the overlay's blurType field (2 after the one tap) and the level
        // must all come back after recreation.
        assertEquals(R.drawable.blur_selected, shadowOf(type.getDrawable()).getCreatedFromResId());
        assertEquals(2, (int) ReflectionHelpers.getField(editor.findViewById(R.id.overlayView), "blurType"));
        assertEquals(7, ((SeekBar) editor.findViewById(R.id.blur_level_seekbar)).getProgress());
    }

    @Test
    public void squareCropThenBlurLeavesOneSquareBlurredFile() throws Exception {
        File src = clip("wide.mp4", 320, 240, 2);
        BlurAreaSelectionWithPreviewActivity editor = (BlurAreaSelectionWithPreviewActivity) pick(R.id.btnFreeStyleBlur, src);
        startPreview(editor).findViewById(R.id.btnPositive).performClick(); // Yes, crop to a square
        // Yes finishes the editor, and its result makes the main screen start the crop screen
        // instead of the processing screen.
        CropAreaSelectionWithPreviewActivity crop = (CropAreaSelectionWithPreviewActivity) back(editor);
        MediaPlayer player = new MediaPlayer();
        // The crop screen's VideoView is prepared with a new player, and the rendering-start info
        // event is then sent, the two signals a playing VideoView gives.
        shadowOf((VideoView) crop.findViewById(R.id.videoView)).getOnPreparedListener().onPrepared(player);
        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        TestMedia.idleUntil(() -> false, 10);
        crop.findViewById(R.id.btnDone).performClick(); // the square window the screen sets up
        back(crop);
        runService();

        File out = new File(export, "wide.mp4");
        // Only one file is in the export folder, because the crop's output keeps the source's
        // name.
        assertArrayEquals(new String[]{"wide.mp4"}, export.list());
        assertEquals("192x192", size(out));
        // A copy of the cropped output is kept, because the second pass writes to the same path
        // and its frames are compared with this copy.
        File cropped = File.createTempFile("cropped", ".mp4");
        Files.copy(out.toPath(), cropped.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // The 192x192 output is registered with the media shadows, so that the second pass can
        // open it as a video of that size.
        register(out, 192, 192, 2);
        // Done on the processing screen finishes it, and passing its result back makes the main
        // screen start the blur editor again, now on the cropped file.
        screen.get().findViewById(R.id.btnDone).performClick();
        editor = (BlurAreaSelectionWithPreviewActivity) back(screen.get()); // the second pass
        startPreview(editor);
        // The square shows at 360x360, 16 px down; the window then covers video (19.2,19.2)-(96,96).
        drag(editor.findViewById(R.id.overlayView), 324, 340, 180, 196);
        editor.findViewById(R.id.btnDone).performClick();
        back(editor);
        runService();

        // Still one file: the blur pass replaced the crop's output under the same name.
        assertArrayEquals(new String[]{"wide.mp4"}, export.list());
        assertEquals("192x192", size(out));
        assertEquals(2.0, duration(out), 0.15);
        byte[] a = TestMedia.frame(cropped, 1.05), b = TestMedia.frame(out, 1.05);
        // The inner rectangle (26,26)-(90,90) and the outer one (12,12)-(104,104) keep 6 to 8 px
        // clear of the window's border, as in the first test.
        assertTrue(diff(a, b, 192, 26, 26, 90, 90, true) < 3);
        assertTrue(diff(a, b, 192, 12, 12, 104, 104, false) > 10);
    }

    /**
     * TestMedia.NoRotationTag is installed as a shadow for this test only; with it in place, a
     * 240x240 clip must still be laid out square and wider than 100 px.
     */
    @Test
    @Config(shadows = TestMedia.NoRotationTag.class)
    public void squareClipWithoutRotationTagShowsSquare() throws Exception {
        File src = clip("square.mp4", 240, 240, 2);
        BlurAreaSelectionWithPreviewActivity editor = (BlurAreaSelectionWithPreviewActivity) pick(R.id.btnFreeStyleBlur, src);
        startPreview(editor);
        View texture = editor.findViewById(R.id.video_texture);
        assertEquals(texture.getLayoutParams().width, texture.getLayoutParams().height);
        assertTrue(texture.getLayoutParams().width > 100);
    }

    @Test
    public void cropScreenLoadsAHalfTurnedClipInItsShape() throws Exception {
        File src = clip("turned.mp4", 320, 240, 2);
        // A 180-degree rotation tag is added for the Uri form of the source; a half turn must not
        // swap width and height.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.fromFile(src)), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "180");
        VideoItem item = new VideoItem();
        item.path = src.getPath();
        // Built directly with a VideoItem that holds only the path, without going through the main
        // screen.
        CropAreaSelectionWithPreviewActivity crop = Robolectric.buildActivity(CropAreaSelectionWithPreviewActivity.class,
                new Intent(app, CropAreaSelectionWithPreviewActivity.class).putExtra("selectedVideo", item)).setup().get();
        shadowOf((VideoView) crop.findViewById(R.id.videoView)).getOnPreparedListener().onPrepared(new MediaPlayer());
        TestMedia.idleUntil(() -> false, 10);

        // The loading dialog must be gone once the player is prepared.
        assertFalse(crop.progressDialog.isShowing());
        View video = crop.findViewById(R.id.videoView);
        // The height must be three quarters of the width within 1 px, the 320x240 shape.
        assertEquals(video.getWidth() * 3 / 4.0, video.getHeight(), 1);
    }

    @Test
    public void sourceFfmpegCannotReadEndsInCorruptVideoDialog() throws Exception {
        File src = clip("broken.mp4", 320, 240, 2);
        try (RandomAccessFile f = new RandomAccessFile(src, "rw")) {
            f.setLength(f.length() / 2); // the moov atom at the end is cut off
        }
        BlurAreaSelectionWithPreviewActivity editor = (BlurAreaSelectionWithPreviewActivity) pick(R.id.btnFreeStyleBlur, src);
        startPreview(editor).findViewById(R.id.btnNegative).performClick();
        editor.findViewById(R.id.btnDone).performClick();
        back(editor);
        // ffmpeg cannot read the cut file, and the failure reaches the processing screen, which
        // shows the corrupt-video dialog; no file is left in the export folder.
        runService();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.txtCorruptedVideoMessage), shadowOf(dialog).getMessage().toString());
        assertEquals(0, export.list().length);
    }

    @Test
    public void videoThatCannotBeOpenedEndsInThePreviewError() throws Exception {
        File gone = new File(Environment.getExternalStorageDirectory(), "DCIM/gone.mp4");
        // The player shadow throws FileNotFoundException when this path is set as a data source;
        // the file itself is never made.
        ShadowMediaPlayer.addException(DataSource.toDataSource(gone.getPath()), new java.io.FileNotFoundException(gone.getPath()));
        BlurAreaSelectionWithPreviewActivity editor = (BlurAreaSelectionWithPreviewActivity) pick(R.id.btnFreeStyleBlur, gone);
        startPreview(editor);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.txtVideoPreviewCreationError), shadowOf(dialog).getMessage().toString());
        // Tapping the dialog's positive button and then idling must end the editor.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
    }

    // --- the host's part, and helpers ---

    private File clip(String name, int w, int h, double seconds) throws Exception {
        // TestMedia makes the clip in the DCIM folder of external storage, and it is then
        // registered with the media shadows.
        return register(TestMedia.makeVideo(new File(Environment.getExternalStorageDirectory(), "DCIM"), name, w, h, seconds), w, h, seconds);
    }

    /** What the platform's media framework knows of a video file. */
    private File register(File f, int w, int h, double seconds) {
        // The player shadow learns the length in ms (2.0 s gives 2000) with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo((int) (seconds * 1000), 0));
        // The metadata goes under both the plain path and the file Uri, because the retriever
        // shadow matches by data source and a screen may open either form.
        for (DataSource ds : new DataSource[]{DataSource.toDataSource(f.getPath()), DataSource.toDataSource(app, Uri.fromFile(f))}) {
            ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + w);
            ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + h);
            ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        }
        return f;
    }

    /** Taps a main-screen button, picks the in-app row of the chooser and returns the video as that picker does. */
    private Activity pick(int button, File video) {
        // The button opens the app chooser, and row 0 is the in-app picker.
        main.findViewById(button).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        VideoItem item = new VideoItem();
        item.path = video.getPath();
        // The picker's request is answered with RESULT_OK and a VideoItem holding only the path,
        // under the selectedVideo extra.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("selectedVideo", item));
        return next();
    }

    /** Starts the activity that the main screen started for a result. */
    @SuppressWarnings("unchecked")
    private Activity next() {
        // Pops the next for-result start, which must exist: the main screen starts every screen in
        // the chain for a result.
        current = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull(current);
        try {
            // Like Android, the started activity gets its own copy of the intent.
            screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(current.intent.getComponent().getClassName()),
                    new Intent(current.intent)).setup();
        } catch (ClassNotFoundException e) {
            // Rethrown unchecked, so the helpers need no throws clause.
            throw new IllegalStateException(e);
        }
        return screen.get();
    }

    /** Hands a finished screen's result to the main screen, and starts the screen it starts next. */
    private Activity back(Activity finished) {
        // The screen must already have called finish before its result is taken.
        assertTrue(finished.isFinishing());
        // The result goes back under the request that started the screen, so the main screen's
        // onActivityResult sees its own request code.
        shadowOf(main).receiveResult(current.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        return next();
    }

    /**
     * Runs the service that the processing screen started. Robolectric does not back
     * createPendingResult, so the host's part is played here: each result the service sends
     * reaches the screen as Android delivers it (pause, onActivityResult, resume).
     */
    private void runService() {
        // The processing screen's service start is popped and passed through
        // TestMedia.sendResultsTo together with screen, so that the service's results reach that
        // screen.
        Intent work = TestMedia.sendResultsTo(screen, null, shadowOf(app).getNextStartedService());
        // onHandleIntent is called directly on the test thread, so the whole ffmpeg job is done
        // before the next line runs.
        Robolectric.buildIntentService(BlurVideoService.class, work).create().get().onHandleIntent(work);
        // Idling the main looper delivers the results that were posted to it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Gives the preview its surface and lets it start; returns the last dialog shown (the square-video prompt). */
    private static Dialog startPreview(BlurAreaSelectionWithPreviewActivity editor) throws Exception {
        TextureView texture = (TextureView) editor.findViewById(R.id.video_texture);
        // A 1x1 surface is given to the editor's texture listener to set the preview going.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1, 1);
        TestMedia.idleUntil(() -> false, 10);
        return ShadowDialog.getLatestDialog();
    }

    private static void play(long ms) {
        // Moves the main looper's clock forward by ms, running the playback work that falls due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void drag(View v, float x0, float y0, float x1, float y1) {
        // All four events share one down time and are 50 ms apart: down at the start, a move to
        // the midpoint, a move to the end, and up.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private SharedPreferences counters() {
        // The app's own preference file, which holds the per-kind job counts that the tests read.
        return app.getSharedPreferences("appprefrences", Context.MODE_PRIVATE);
    }

    private static String size(File f) throws Exception {
        // Compared as WxH strings, such as 320x240.
        return TestMedia.ffprobe(f, "stream=width,height");
    }

    private static double duration(File f) throws Exception {
        // ffprobe's format duration, in seconds, parsed as a decimal.
        return Double.parseDouble(TestMedia.ffprobe(f, "format=duration"));
    }

    /** Mean absolute difference of two frames of width w, inside or outside the rectangle. */
    private static double diff(byte[] a, byte[] b, int w, int x0, int y0, int x1, int y1, boolean inside) {
        long sum = 0, n = 0;
        for (int i = 0; i < a.length; i++) {
            // At three bytes per pixel, byte 1000 of a 320-wide frame belongs to pixel 333, so x =
            // 13 and y = 1.
            int x = (i / 3) % w, y = (i / 3) / w;
            // A byte counts when its pixel is inside the rectangle, or outside it when inside is
            // false; with the empty rectangle 0,0,0,0 and false, every byte counts.
            if ((x >= x0 && x < x1 && y >= y0 && y < y1) == inside) {
                // & 0xff reads each byte as unsigned, 0 to 255.
                sum += Math.abs((a[i] & 0xff) - (b[i] & 0xff));
                n++;
            }
        }
        // The mean over the counted bytes, on the 0 to 255 scale.
        return (double) sum / n;
    }
}
