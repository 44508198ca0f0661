package midetix.com.blureditor;

import java.util.Date;

/**
 * Stores the current time in milliseconds as the activity's pause mark.
 */
class RecordTimeRunnable implements Runnable {
    final VideoGalleryActivity activity;
    RecordTimeRunnable(VideoGalleryActivity act)
    {
        activity=act;
    }
    @Override
    public void run() {
        activity.pauseElapsed=new Date().getTime();
    }
}
