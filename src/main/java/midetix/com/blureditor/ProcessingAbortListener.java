/*
 * Dialog button handler that closes the processing activity with RESULT_CANCELED. The result is
 * set before finish so that the caller receives it.
 */
package midetix.com.blureditor;

import android.app.Activity;
import android.content.DialogInterface;

class ProcessingAbortListener implements DialogInterface.OnClickListener {
    final VideoProcessingActivity activity;
    ProcessingAbortListener(VideoProcessingActivity videoProcessingActivity)
    {
        activity=videoProcessingActivity;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
