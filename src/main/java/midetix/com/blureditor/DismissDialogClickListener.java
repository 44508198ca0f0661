/*
 * Click handler that closes the given dialog and then calls the activity's startConversion, so the
 * dialog is gone before conversion begins.
 */
package midetix.com.blureditor;

import android.app.Dialog;
import android.view.View;

class DismissDialogClickListener implements View.OnClickListener{
    final VideoProcessingActivity activity;
    final Dialog dialog;

    DismissDialogClickListener(VideoProcessingActivity activity, Dialog dialog){
        this.activity=activity;
        this.dialog=dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.startConversion();
    }
}
