/*
 * Dialog button handler that sets RESULT_CANCELED on the processing activity and then finishes it.
 */
package midetix.com.blureditor;

import android.app.Activity;
import android.content.DialogInterface;

class ProcessingEndListener implements DialogInterface.OnClickListener {
    final VideoProcessingActivity activity;
    ProcessingEndListener(VideoProcessingActivity act)
    {
        activity=act;
    }
    public void onClick(DialogInterface dialog, int which) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
