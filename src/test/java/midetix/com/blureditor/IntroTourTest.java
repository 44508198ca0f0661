/*
 * Walks the first-run tour on the blur preview screen opened through
 * OverlayViewTest.openBlurScreen. nextStep waits until the window's topmost decor child is a
 * PreviewEvent, next clicks a step's label and fetches the following step, and spotlightIsOn draws
 * a step onto a shadow canvas to find its spotlight. After the last step the shown flag is stored
 * and the video is prepared, so a second opening shows no tour. The fixed screen size keeps the
 * view positions the spotlights are compared with stable.
 */
package midetix.com.blureditor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.edmodo.cropper.cropwindow.edge.Edge;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

import midetix.anchor.ViewAnchor;
import midetix.shape.CircleShape;
import midetix.showcase.PreviewEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The first-run tour on the Art and Fun screen, stepped through with its next label.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class IntroTourTest {

    /** These screens read the licence status into a static: leave it unread for the next test. */
    @After
    public void forgetStatus() {
        BlurEditorApplication.cachedStatus = -3;
    }

    @Test
    public void freshInstallTourStepsThroughItsTargetsThenPreparesTheVideo() throws Exception {
        final BlurAreaSelectionWithPreviewActivity screen = OverlayViewTest.openBlurScreen(true);
        ViewGroup main = screen.findViewById(R.id.mainView);
        View frame = screen.findViewById(R.id.frmPreview), overlay = screen.findViewById(R.id.overlayView);
        // The count before the tour, so the fake dialog added later sits at this index and its
        // removal can be checked at the end.
        int children = main.getChildCount();

        PreviewEvent step = nextStep(screen);
        spotlightIsOn(step, center(screen.findViewById(R.id.btnPlayPause)));
        // The sample rectangle on a black backdrop.
        assertEquals(Color.BLACK, ((ColorDrawable) frame.getBackground()).getColor());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Edge coordinates are static, so the sample rectangle's position is read without the
        // overlay view.
        assertEquals(20, Edge.LEFT.getCoordinate(), 0);
        assertEquals(300, Edge.BOTTOM.getCoordinate(), 0);

        step = next(screen, step, "Next");
        // This step targets the rectangle's bottom-left corner: the overlay's left and 300 below
        // its top, matching the bottom edge at 300.
        spotlightIsOn(step, new Point(overlay.getLeft(), overlay.getTop() + 300));
        assertEquals(Color.parseColor("#FAFAFA"), ((ColorDrawable) frame.getBackground()).getColor());

        step = next(screen, step, "Next");
        spotlightIsOn(step, center(screen.findViewById(R.id.btnBlurSwitch)));
        step = next(screen, step, "Next");
        spotlightIsOn(step, center(screen.findViewById(R.id.btnDone)));

        // Leaving step 4 adds the fake "watch or save" dialog, which step 5 points at.
        step = next(screen, step, "Next");
        View fake = main.getChildAt(children);
        assertEquals("Preview or save?", ((TextView) fake.findViewById(R.id.tvHeader)).getText().toString());
        spotlightIsOn(step, center(fake));

        // Done on the last step leaves no further step, removes the fake dialog and stores the
        // shown flag.
        assertNull(next(screen, step, "Done"));
        assertEquals(children, main.getChildCount());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(screen)
                .getBoolean(screen.getString(R.string.pref_key_showcase_view_shown), false));
        assertTrue(prepared(screen));

        BlurAreaSelectionWithPreviewActivity again = OverlayViewTest.openBlurScreen(true);
        assertTrue(prepared(again));
        // With the flag set, a second opening prepares the video and shows no step.
        assertNull(nextStep(again));
    }

    @Test
    public void circleWithAGivenRadiusKeepsItWhenResized() {
        CircleShape circle = new CircleShape(50);
        // The anchor's rectangle is 300 wide, yet the size stays 100, set by the given radius of
        // 50.
        circle.resizeTo(new ViewAnchor(null, new Point(), new Rect(0, 0, 300, 100)));
        assertEquals(100, circle.getSize());
    }

    static PreviewEvent nextStep(BlurAreaSelectionWithPreviewActivity screen) throws Exception {
        final ViewGroup decor = (ViewGroup) screen.getWindow().getDecorView();
        // Polls with a limit of 15; if no step appears, the topmost child is something else and
        // null is returned, which is how the end of the tour shows.
        TestMedia.idleUntil(new TestMedia.Condition() {
            public boolean holds() {
                return decor.getChildAt(decor.getChildCount() - 1) instanceof PreviewEvent;
            }
        }, 15);
        View top = decor.getChildAt(decor.getChildCount() - 1);
        return top instanceof PreviewEvent ? (PreviewEvent) top : null;
    }

    /** Clicks the step's label and returns the step shown next, if any. */
    static PreviewEvent next(BlurAreaSelectionWithPreviewActivity screen, PreviewEvent step, String label) throws Exception {
        java.util.ArrayList<View> found = new java.util.ArrayList<View>();
        // Exactly one view must carry the label, so a wrong label or a duplicate button fails
        // here. The clicked step must detach before the next one is looked up.
        step.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        found.get(0).performClick();
        assertFalse(step.isAttachedToWindow());
        return nextStep(screen);
    }

    static Point center(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window coordinates, the same frame as the step drawn in the decor view.
        return new Point(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
    }

    /** The step's drawing clears its spotlight (a circle or a rectangle) around the target. */
    static void spotlightIsOn(PreviewEvent step, Point target) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(step.getWidth(), step.getHeight(), Bitmap.Config.ARGB_8888));
        step.draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        // A circle spotlight is checked by its centre; otherwise the first drawn rectangle's
        // centre is compared, both within 1 pixel.
        if (drawn.getCirclePaintHistoryCount() > 0) {
            ShadowCanvas.CirclePaintHistoryEvent circle = drawn.getDrawnCircle(0);
            assertEquals(target.x, circle.centerX, 1);
            assertEquals(target.y, circle.centerY, 1);
        } else {
            ShadowCanvas.RectPaintHistoryEvent rect = drawn.getDrawnRect(0);
            assertEquals(target.x, (rect.left + rect.right) / 2, 1);
            assertEquals(target.y, (rect.top + rect.bottom) / 2, 1);
        }
    }

    static boolean prepared(final BlurAreaSelectionWithPreviewActivity screen) throws Exception {
        return TestMedia.idleUntil(new TestMedia.Condition() {
            public boolean holds() {
                return ((SeekBar) screen.findViewById(R.id.mediaSeekBar)).getMax() == 3000;
            }
        }, 20);
    }
}
