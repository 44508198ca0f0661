/*
 * Checks the crop window on the blur screen by opening the real screen the way MainActivity does,
 * giving it the clip's surface, and dispatching touches to the overlay. The window's sides live in
 * the static Edge coordinates, which the overlay updates and the tests read after each step. The
 * drag test checks moving, stopping at the video's side and keeping a square ratio; the preview
 * test records two window positions while the clip plays and checks which one the replay clips to.
 * The fixed 360x640 dp screen keeps the layout, and with it the overlay size, the same on every
 * run.
 */
package midetix.com.blureditor;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

import com.edmodo.cropper.cropwindow.edge.Edge;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import midetix.com.blureditor.util.ShareUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The selection window on the blur screen, through the real screen: MainActivity's intent for a
 * picked clip, the clip's surface given by the host, touches dispatched to the overlay.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class OverlayViewTest {

    /** These screens read the licence status into a static: leave it unread for the next test. */
    @After
    public void forgetStatus() {
        // The status is static, so without this reset the value read by one test would carry into
        // the next.
        BlurEditorApplication.cachedStatus = -3;
    }

    @Test
    public void dragMovesTheWindowAndASquareRatioStaysSquare() throws Exception {
        BlurAreaSelectionWithPreviewActivity screen = openBlurScreen(false);
        final View overlay = screen.findViewById(R.id.overlayView);
        // The overlay only shows once the clip is ready; the helper waits until then or fails the
        // test.
        assertTrue(TestMedia.idleUntil(new TestMedia.Condition() {
            public boolean holds() {
                return overlay.getVisibility() == View.VISIBLE;
            }
        }, 30));
        // Edge coordinates are shared statics moved by the overlay, so each check reads them again
        // after a drag.
        float left = Edge.LEFT.getCoordinate(), top = Edge.TOP.getCoordinate(), width = windowWidth();
        // Touching the window's centre grabs its body, so the drag moves it rather than resizing
        // it from a side or corner.
        float x = left + width / 2, y = top + windowHeight() / 2;

        drag(overlay, x, y, x + 25, y + 15);
        assertEquals(left + 25, Edge.LEFT.getCoordinate(), 0.5f);
        assertEquals(top + 15, Edge.TOP.getCoordinate(), 0.5f);
        assertEquals(width, windowWidth(), 0.5f);
        // Dragged far past the video's right side, the window stops at it (the clip fills the width).
        drag(overlay, x + 25, y + 15, x + 400, y + 15);
        // The right side stops at the overlay's width, because the clip fills the overlay across.
        assertEquals(overlay.getWidth(), Edge.RIGHT.getCoordinate(), 0.5f);
        assertEquals(width, windowWidth(), 0.5f);

        screen.findViewById(R.id.btn_aspect_square).performClick();
        // Choosing the square ratio reshapes the window at once to equal sides.
        assertEquals(windowWidth(), windowHeight(), 0.5f);
        float side = windowWidth();
        // Pull the bottom-right corner up and left, more in x than in y: it stays square.
        drag(overlay, Edge.RIGHT.getCoordinate(), Edge.BOTTOM.getCoordinate(),
                Edge.RIGHT.getCoordinate() - 40, Edge.BOTTOM.getCoordinate() - 10);
        // Shrinking by more than 5 shows the corner drag took effect, while the sides stay equal.
        assertTrue(windowWidth() < side - 5);
        assertEquals(windowWidth(), windowHeight(), 0.5f);
    }

    /**
     * Art and Fun: record the window at W0, move it to W1 at about 0.5 s, then watch the preview.
     * Later on, the preview must blur inside W1, not inside the segment that has ended. (The
     * recording stays short: Robolectric's player, started right after a seek, also completes
     * at the length left from the position before the seek.)
     */
    @Test
    public void previewShowsEachRecordedSegmentWithItsOwnRectangle() throws Exception {
        // Marked as shown, so the screen skips its first-run showcase and the touches reach the
        // overlay.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_key_showcase_view_shown", true).commit();
        final BlurAreaSelectionWithPreviewActivity screen = openBlurScreen(true);
        // Waits until the prepared clip reports a position of at least 1 ms while not playing.
        playUntil(screen, 1, false);
        View overlay = screen.findViewById(R.id.overlayView);
        screen.findViewById(R.id.btnBlurSwitch).performClick();
        screen.findViewById(R.id.btnPlayPause).performClick();
        // The drag to W1 happens once the recording has played past 500 ms.
        playUntil(screen, 500, true);
        float x = (Edge.LEFT.getCoordinate() + Edge.RIGHT.getCoordinate()) / 2, y = Edge.TOP.getCoordinate() + windowHeight() / 2;
        drag(overlay, x, y, x + 30, y + 20);
        // W1 is read right after the drag, while the Edge values still hold the moved window.
        RectF w1 = new RectF(Edge.LEFT.getCoordinate(), Edge.TOP.getCoordinate(), Edge.RIGHT.getCoordinate(), Edge.BOTTOM.getCoordinate());
        playUntil(screen, 900, true);

        screen.findViewById(R.id.btnDone).performClick();
        // Confirming the Done dialog starts the preview replay of the recorded segments.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        // By 1300 ms the replay is past the first segment, so only W1 may be in use.
        playUntil(screen, 1300, true);
        ClipRecorder canvas = new ClipRecorder(overlay.getWidth(), overlay.getHeight());
        overlay.draw(canvas);
        // RectF.equals compares all four sides exactly, so the preview must clip to W1 itself.
        assertEquals(w1, canvas.clip);
    }

    /** Lets the clip play until its position reaches the given millisecond, still playing or not. */
    static void playUntil(final BlurAreaSelectionWithPreviewActivity screen, final int ms, final boolean playing) throws Exception {
        // Both conditions must hold together: a position past ms in the wrong play state keeps the
        // wait going.
        assertTrue(TestMedia.idleUntil(new TestMedia.Condition() {
            public boolean holds() {
                return screen.getVideoPosition() >= ms && screen.isVideoPlaying() == playing;
            }
        }, 40));
    }

    /** A canvas that keeps the area the overlay clips its blurred frame to. */
    static class ClipRecorder extends Canvas {
        /**
         * The last rectangle clipped to; stays null if the draw never clips.
         */
        RectF clip;

        ClipRecorder(int width, int height) {
            super(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        }

        @Override
        public boolean clipRect(RectF rect, Region.Op op) {
            // Copied, so a later change by the caller to its own rectangle does not alter what is
            // kept.
            clip = new RectF(rect);
            return super.clipRect(rect, op);
        }
    }

    /** Opens the blur screen as MainActivity.onActivityResult does for a picked 320x240, 3 s clip. */
    static BlurAreaSelectionWithPreviewActivity openBlurScreen(boolean customBlur) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File clip = TestMedia.makeVideo(app.getCacheDir(), "clip.mp4", 320, 240, 3);
        // The player's 3000 ms length is keyed by the file path, the way the screen plays it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The metadata is keyed by the file Uri instead, the source the screen reads the size and
        // rotation from.
        DataSource meta = DataSource.toDataSource(app, Uri.fromFile(clip));
        ShadowMediaMetadataRetriever.addMetadata(meta, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(meta, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(meta, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        VideoItem video = new VideoItem();
        video.path = clip.getPath();
        video.title = clip.getName();
        Intent intent = new Intent(app, BlurAreaSelectionWithPreviewActivity.class)
                .putExtra("selectedVideo", video)
                .putExtra("exportDirectory", ShareUtils.getExportDirectory(app));
        // The extra is left out entirely for the plain blur, not set to false.
        if (customBlur) intent.putExtra("customBlur", true);
        BlurAreaSelectionWithPreviewActivity screen =
                Robolectric.buildActivity(BlurAreaSelectionWithPreviewActivity.class, intent).setup().get();
        // The host's part: the TextureView gets its surface.
        TextureView texture = screen.findViewById(R.id.video_texture);
        SurfaceTexture surface = new SurfaceTexture(0);
        texture.setSurfaceTexture(surface);
        // Calls the listener by hand with the clip's size, as the host would once the surface
        // exists.
        screen.onSurfaceTextureAvailable(surface, 320, 240);
        return screen;
    }

    static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        // Down, five evenly spaced moves, then up, 1 ms apart; for example from x 100 to 150 the
        // moves land at 110, 120, 130, 140 and 150.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 5; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 6, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    static float windowWidth() {
        return Edge.RIGHT.getCoordinate() - Edge.LEFT.getCoordinate();
    }

    static float windowHeight() {
        return Edge.BOTTOM.getCoordinate() - Edge.TOP.getCoordinate();
    }
}
