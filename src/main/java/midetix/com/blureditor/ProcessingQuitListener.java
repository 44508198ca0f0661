/*
 * Dialog button handler that quits the processing screen; the caller receives RESULT_CANCELED, set
 * before finish.
 */
package midetix.com.blureditor;

import android.app.Activity;
import android.content.DialogInterface;

class ProcessingQuitListener implements DialogInterface.OnClickListener {
    final VideoProcessingActivity activity;
    ProcessingQuitListener(VideoProcessingActivity videoProcessingActivity)
    {
        activity=videoProcessingActivity;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
