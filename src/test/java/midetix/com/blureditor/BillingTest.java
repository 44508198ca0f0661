/*
 * Drives the app's free or full status through the splash, the main screen and AppSettings'
 * purchase store. Each test begins as a fresh process: the before-hook resets the cached status
 * and the splash's static shown flag. The after-hook empties AppSettings' static granted map, so a
 * purchase made in one test never reaches the next. One test lets the splash decide with no
 * purchase and then fails to buy. The other grants a purchase first, checks that the go PRO tap
 * unlocks the full version, and checks that a fresh read of the status finds it stored.
 */
package midetix.com.blureditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Map;

import midetix.com.blureditor.billing.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app status (free or full) through the real splash, main screen and the billing stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    @Before
    public void freshProcess() throws Exception {
        // Set to the value a fresh start finds, so the splash reads the status again.
        BlurEditorApplication.cachedStatus = -3;
        // splashShown is a static field, so it is read through reflection and set with a null
        // target.
        Field shown = SplashScreenActivity.class.getDeclaredField("splashShown");
        shown.setAccessible(true);
        shown.setBoolean(null, false);
    }

    @After
    public void clearPurchases() throws Exception {
        Field granted = AppSettings.class.getDeclaredField("granted");
        granted.setAccessible(true);
        ((Map<?, ?>) granted.get(null)).clear();
    }

    /** The splash finds no purchase: free version, go PRO shown, and buying ends in the error. */
    @Test
    public void splashWithoutPurchaseGoesOnFreeAndGoProFails() throws Exception {
        final Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Waits up to 200 for the splash to start its next screen; the returned flag fails the
        // test if that never happens.
        assertTrue(TestMedia.idleUntil(new TestMedia.Condition() {
            public boolean holds() {
                return shadowOf(splash).peekNextStartedActivity() != null;
            }
        }, 200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(StatusCodes.FREE_VERSION, BlurEditorApplication.cachedStatus);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.llgoPRO).getVisibility());
        main.findViewById(R.id.btnGOPRO).performClick();
        // A condition that never holds only idles for the given bound, which gives the purchase
        // attempt time to post its dialog.
        TestMedia.idleUntil(() -> false, 2);
        assertEquals(main.getString(R.string.txtPROVersionActivationError),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.llgoPRO).getVisibility());
        assertFalse(((BlurEditorApplication) main.getApplication()).isAdFree());
    }

    /** A purchase bought with the app's payload unlocks the full version, and the stored status says so. */
    @Test
    public void purchaseUnlocksFullVersionAndIsStored() throws Exception {
        // The purchase must be granted before MainActivity is built and tapped, so that the go PRO
        // tap can find it.
        AppSettings.grantPurchase("blur_app_full_version", "videocroppremiumversion");
        // Forces the free state, so the go PRO bar is still shown even though a purchase exists.
        BlurEditorApplication.cachedStatus = StatusCodes.FREE_VERSION;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.llgoPRO).getVisibility());

        main.findViewById(R.id.btnGOPRO).performClick();
        TestMedia.idleUntil(() -> false, 2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.txtPROVersionWelcomeMessage), shadowOf(dialog).getMessage().toString());
        for (int id : new int[]{R.id.llgoPRO, R.id.llGOPROInfo, R.id.llAds})
            assertEquals(View.GONE, main.findViewById(id).getVisibility());

        // Clearing the cache again makes isAdFree read the status back rather than reuse a cached
        // value; the assertion after it shows that this read leaves FULL_VERSION in the cache.
        BlurEditorApplication.cachedStatus = -3;
        BlurEditorApplication app = (BlurEditorApplication) RuntimeEnvironment.getApplication();
        assertTrue(app.isAdFree());
        assertEquals(StatusCodes.FULL_VERSION, BlurEditorApplication.cachedStatus);
    }
}
