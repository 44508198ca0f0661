/*
 * Ends the processing activity from a dialog button and reports RESULT_CANCELED. setResult comes
 * first, because the result is delivered when the activity finishes.
 */
package midetix.com.blureditor;

import android.app.Activity;
import android.content.DialogInterface;

class ProcessingCloseListener implements DialogInterface.OnClickListener {
    final VideoProcessingActivity activity;
    ProcessingCloseListener(VideoProcessingActivity videoProcessingActivity)
    {
        activity=videoProcessingActivity;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
