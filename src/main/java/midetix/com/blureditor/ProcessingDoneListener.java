/*
 * Dialog form of the done action: it finishes the processing activity, cancels notification
 * 1234555 and deletes the conversion log. No result is set here, so the caller gets whatever
 * result the activity already held.
 */
package midetix.com.blureditor;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

class ProcessingDoneListener implements DialogInterface.OnClickListener {
    final VideoProcessingActivity activity;
    ProcessingDoneListener(VideoProcessingActivity act)
    {
        activity=act;
    }
    public void onClick(DialogInterface dialog, int which)
    {
        activity.finish();
        ((NotificationManager)activity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1234555);
        activity.deleteConversionLog();
    }
}
