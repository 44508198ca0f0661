/*
 * Finds the one launcher activity this package declares, starts it under Robolectric and waits
 * until it has both started its next screen and begun finishing, then checks that the next screen
 * is MainActivity. MainActivity is built from that same intent, and its view tree is walked for
 * visible buttons, whose texts are printed and counted.
 */
package midetix.com.blureditor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the manifest's launcher activity in Robolectric, lets the splash hand over
 * and prints the screen that shows with the texts of its visible buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsSplashThenMainScreen() throws Exception {
        // A fresh process: the app status has not been read yet.
        BlurEditorApplication.cachedStatus = -3;
        // The launcher intent is limited to this app's package, so only its own launcher entry can
        // match.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        // Exactly one launcher is expected, and its class is then loaded by name from the resolved
        // entry.
        assertEquals(1, found.size());
        Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        // setup() runs create, start, post-create and resume, as a real launch does.
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Showing: " + splash.getClass().getSimpleName());

        final Activity shown = splash;
        // Waits at most 600 for the hand-over and the finish together.
        assertTrue(TestMedia.idleUntil(new TestMedia.Condition() {
            public boolean holds() {
                return shadowOf(shown).peekNextStartedActivity() != null && shown.isFinishing();
            }
        }, 600));
        // Unlike the peek in the wait, getNextStartedActivity removes the intent from the queue,
        // so it is read only once.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        List<String> buttons = new ArrayList<String>();
        collectButtons(main.getWindow().getDecorView(), buttons);
        System.out.println("Showing: " + main.getClass().getSimpleName() + " with buttons " + buttons);
        // At least five buttons must be visible, counted across the whole decor view.
        assertTrue(buttons.size() >= 5);
    }

    /**
     * A depth-first walk in which a view that is not VISIBLE ends its branch, so buttons inside a
     * hidden or gone group are never counted.
     */
    static void collectButtons(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof Button) out.add(((Button) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectButtons(((ViewGroup) view).getChildAt(i), out);
    }
}
