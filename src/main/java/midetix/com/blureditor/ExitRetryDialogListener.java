package midetix.com.blureditor;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Finishes with RESULT_CANCELED. setResult precedes finish so the caller receives it, and the
 * button index is ignored.
 */
class ExitRetryDialogListener implements DialogInterface.OnClickListener{
    final VideoProcessingActivity activity;

    ExitRetryDialogListener(VideoProcessingActivity activity){
        this.activity=activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
