/*
 * Last step of the splash screen. While the shared status is still 0, it posts a new navigation
 * check to the ad queue one second later. Otherwise it logs how long the splash took, starts
 * MainActivity and finishes the splash.
 */
package midetix.com.blureditor;

import android.content.Intent;

import com.google.android.gms.analytics.HitBuilders;

import midetix.com.blureditor.util.ShareUtils;

import java.util.Date;

class SplashFinishRunnable implements Runnable {
    final SplashScreenActivity activity;
    
    SplashFinishRunnable(SplashScreenActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        if (BlurEditorApplication.cachedStatus == 0) {
            ShareUtils.adQueue.postDelayed(this.activity.createNavigationRunnable(), 1000);
        } else {
            // Only -1 is replaced with FREE_VERSION here; other nonzero values, such as -2, pass
            // through unchanged.
            if (BlurEditorApplication.cachedStatus == -1) {
                BlurEditorApplication.cachedStatus = StatusCodes.FREE_VERSION;
            }
            
            // Elapsed milliseconds are divided as longs, so 4,500 ms is reported as 4, and any
            // tracker failure is ignored.
            try {
                ((BlurEditorApplication) this.activity.getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Splash Screen took " + String.valueOf((new Date().getTime() - this.activity.startTime) / 1000)).build());
            } catch (Exception e) {}
            
            Intent intent = new Intent(this.activity, MainActivity.class);
            this.activity.startActivity(intent);
            this.activity.finish();
        }
    }
}
