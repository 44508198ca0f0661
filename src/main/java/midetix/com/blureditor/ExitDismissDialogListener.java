/*
 * Dialog button handler that sets RESULT_CANCELED and then finishes the activity; the dialog and
 * button index are ignored.
 */
package midetix.com.blureditor;

import android.app.Activity;
import android.content.DialogInterface;

class ExitDismissDialogListener implements DialogInterface.OnClickListener{
    final VideoProcessingActivity activity;

    ExitDismissDialogListener(VideoProcessingActivity activity){
        this.activity=activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
