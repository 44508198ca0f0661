package midetix.com.blureditor;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Finishes with RESULT_CANCELED whatever button index i is. setResult must come before finish, or
 * the caller may not receive it.
 */
class ExitConfirmDialogListener implements DialogInterface.OnClickListener{
    final VideoProcessingActivity activity;

    ExitConfirmDialogListener(VideoProcessingActivity activity){
        this.activity=activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
