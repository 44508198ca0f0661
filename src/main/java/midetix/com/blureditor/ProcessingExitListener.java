/*
 * Another dialog button handler that closes the processing activity, reporting RESULT_CANCELED.
 */
package midetix.com.blureditor;

import android.app.Activity;
import android.content.DialogInterface;

class ProcessingExitListener implements DialogInterface.OnClickListener {
    final VideoProcessingActivity activity;
    ProcessingExitListener(VideoProcessingActivity act)
    {
        activity=act;
    }
    public void onClick(DialogInterface dialog, int which) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
