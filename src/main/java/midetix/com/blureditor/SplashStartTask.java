/*
 * Begins the splash wait: it records the start time, sets the pending ad-load counter to 9, asks
 * the application to load all ads and posts the ad-wait check one second later.
 */
package midetix.com.blureditor;

import midetix.com.blureditor.util.ShareUtils;

import java.util.Date;

class SplashStartTask implements Runnable {
    final SplashScreenActivity activity;
    
    SplashStartTask(SplashScreenActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        this.activity.startTime = new Date().getTime();
        BlurEditorApplication.pendingAdLoads = 9;
        ((BlurEditorApplication) this.activity.getApplication()).loadAllAds(true);
        ShareUtils.adQueue.postDelayed(this.activity.createAdWaitRunnable(), 1000);
    }
}
