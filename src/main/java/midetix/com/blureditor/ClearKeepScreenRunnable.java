/*
 * Turns off keep-screen-on for the processing activity by clearing both the main layout view's
 * flag and the window flag, since either one alone keeps the display awake.
 */
package midetix.com.blureditor;

import android.view.WindowManager;

class ClearKeepScreenRunnable implements Runnable {
    final VideoProcessingActivity activity;
    ClearKeepScreenRunnable(VideoProcessingActivity act)
    {
        activity=act;
    }

    public void run() {
        activity.findViewById(R.id.mainLayout).setKeepScreenOn(false);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
