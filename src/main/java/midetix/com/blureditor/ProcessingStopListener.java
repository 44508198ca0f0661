/*
 * Stops the processing screen from a dialog button by setting RESULT_CANCELED and then finishing.
 */
package midetix.com.blureditor;

import android.app.Activity;
import android.content.DialogInterface;

class ProcessingStopListener implements DialogInterface.OnClickListener{
    final VideoProcessingActivity activity;
    ProcessingStopListener(VideoProcessingActivity act)
    {
        activity=act;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
