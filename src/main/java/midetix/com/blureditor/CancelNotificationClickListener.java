/*
 * Click handler that ends the processing screen. It finishes the activity, cancels the
 * notification with ID 1234555 and calls the activity's deleteConversionLog.
 */
package midetix.com.blureditor;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

class CancelNotificationClickListener implements View.OnClickListener{
    final VideoProcessingActivity activity;

    CancelNotificationClickListener(VideoProcessingActivity activity){
        this.activity=activity;
    }

    @Override
    public void onClick(View view) {
        // finish only schedules teardown, so the following calls still run against the live
        // activity.
        activity.finish();
        NotificationManager mNotificationManager = (NotificationManager) activity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(1234555);
        activity.deleteConversionLog();
    }
}
