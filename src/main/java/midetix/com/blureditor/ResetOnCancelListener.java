package midetix.com.blureditor;

import android.content.DialogInterface;

class ResetOnCancelListener implements DialogInterface.OnCancelListener {
    final MainActivity activity;

    ResetOnCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Resets only when dialog 1 is current, so it does not clear state for a different dialog.
        if (activity.currentShownDialog == 1) {
            activity.appRaterDialog = null;
            activity.currentShownDialog = 0;
        }
    }
}
