package midetix.com.blureditor;

import java.util.Date;

/**
 * Stores the current time in milliseconds as the activity's player launch time.
 */
class RecordTimeRunnable implements Runnable {
    final VideoGalleryActivity activity;
    RecordTimeRunnable(VideoGalleryActivity act)
    {
        activity=act;
    }
    @Override
    public void run() {
        activity.playerLaunchTime=new Date().getTime();
    }
}
