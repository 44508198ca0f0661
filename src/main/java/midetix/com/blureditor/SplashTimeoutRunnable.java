package midetix.com.blureditor;

import midetix.com.blureditor.util.ShareUtils;

import java.util.Date;

/**
 * Polls once per second until pendingAdLoads reaches 0 or 15 seconds have passed.
 */
class SplashTimeoutRunnable implements Runnable {
    final SplashScreenActivity activity;
    
    SplashTimeoutRunnable(SplashScreenActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        // Keep waiting while loads are pending, but for at most 15 seconds
        if ((BlurEditorApplication.pendingAdLoads <= 0) || (new Date().getTime() - this.activity.startTime >= 15000)) {
            // Navigation waits one more second. Example: a check at 15.2 s schedules it for about
            // 16.2 s.
            ShareUtils.adQueue.postDelayed(this.activity.createNavigationRunnable(), 1000);
            return;
        }
        
        // Otherwise schedule the next check one second later.
        ShareUtils.adQueue.postDelayed(this.activity.createAdWaitRunnable(), 1000);
    }
}
