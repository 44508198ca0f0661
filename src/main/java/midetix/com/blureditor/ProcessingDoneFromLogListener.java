/*
 * Done-button handler installed by FfmpegLogClickListener. It finishes the processing activity,
 * cancels the notification posted with id 1234555 and deletes the conversion log, reaching the
 * activity through that parent listener.
 */
package midetix.com.blureditor;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

class ProcessingDoneFromLogListener implements View.OnClickListener
{
    final FfmpegLogClickListener parent;
    ProcessingDoneFromLogListener(FfmpegLogClickListener par)
    {
        parent=par;
    }
    public void onClick(View v)
    {
        parent.activity.finish();
        ((NotificationManager)parent.activity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1234555);
        parent.activity.deleteConversionLog();
    }
}
