/*
 * Finishes the processing activity from a dialog button, with RESULT_CANCELED set just before.
 */
package midetix.com.blureditor;

import android.app.Activity;
import android.content.DialogInterface;

class ProcessingFinishListener implements DialogInterface.OnClickListener {
    final VideoProcessingActivity activity;
    ProcessingFinishListener(VideoProcessingActivity act)
    {
        activity=act;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
