/*
 * Shows the splash once per process, then hands off after a delay. When first created as task
 * root, it either checks billing activation through SplashStatusHandler, when the cached status is
 * -2 or -3, or calls navigateAfterSplash. That posts SplashStartTask after 300 ms while
 * interstitials load, or SplashFinishRunnable after 1000 ms for ad-free users. Any later creation
 * brings MainActivity to the front instead.
 */
package midetix.com.blureditor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.WindowManager;

import midetix.com.blureditor.billing.AppSettings;
import midetix.com.blureditor.ui.DottedProgressBar;
import midetix.com.blureditor.util.ShareUtils;

public class SplashScreenActivity extends Activity {

    /**
     * Static, so it stays true for the life of the process and a later splash goes straight to
     * MainActivity.
     */
    private static boolean splashShown = false;
    long startTime = 0;

    final void navigateAfterSplash() {
        if (!((BlurEditorApplication) getApplication()).isAdFree()) {
            //Load interstitials and navigate to the main activity.
            ((BlurEditorApplication) getApplication()).loadInterstitials();
            ShareUtils.adQueue.postDelayed(new SplashStartTask(this), 300);
        } else {
            ShareUtils.adQueue.postDelayed(createNavigationRunnable(), 1000);
        }
    }

    @NonNull
    final Runnable createAdWaitRunnable() {
        return new SplashTimeoutRunnable(this);
    }

    final Runnable createNavigationRunnable() {
        return new SplashFinishRunnable(this);
    }

    @Override
    public void onBackPressed() {

        this.finish();
        // Back ends the whole process, not only this screen.
        System.exit(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A splash that is not the task root was started on top of an existing task and only
        // closes itself.
        if (!isTaskRoot()) {
            finish();
        } else if (!splashShown) {
            setContentView(R.layout.splash_screen);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ((DottedProgressBar) this.findViewById(R.id.dotsProgressBar)).start();

            splashShown = true;

            if (BlurEditorApplication.cachedStatus == -3 || BlurEditorApplication.cachedStatus == -2) {
                ((BlurEditorApplication) getApplication()).settings = new AppSettings(this, ShareUtils.swapLetterCase());
                ((BlurEditorApplication) getApplication()).settings.checkActivation(new SplashStatusHandler(this));
            } else {
                navigateAfterSplash();
            }

        } else {
            Intent mainIntent = new Intent(this, MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(mainIntent);

            finish();
        }
    }
}
