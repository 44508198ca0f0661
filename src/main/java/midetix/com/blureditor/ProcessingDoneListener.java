package midetix.com.blureditor;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

class ProcessingDoneListener implements View.OnClickListener {
    final VideoProcessingActivity activity;
    ProcessingDoneListener(VideoProcessingActivity act)
    {
        activity=act;
    }
    /**
     * Finishes, cancels notification 1234555 and deletes the conversion log, the same as the
     * log-path Done.
     */
    public void onClick(View v)
    {
        activity.finish();
        ((NotificationManager)activity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1234555);
        activity.deleteConversionLog();
    }
}
