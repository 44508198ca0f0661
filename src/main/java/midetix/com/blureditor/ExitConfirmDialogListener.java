package midetix.com.blureditor;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Finishes with RESULT_CANCELED whatever button was pressed. setResult must come before finish, or
 * the caller may not receive it.
 */
class ExitConfirmDialogListener implements DialogInterface.OnClickListener{
    final VideoProcessingActivity activity;

    ExitConfirmDialogListener(VideoProcessingActivity activity){
        this.activity=activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
