package midetix.com.blureditor;

import android.content.DialogInterface;

class ResetOnCancelListener implements DialogInterface.OnCancelListener {
    final MainActivity activity;

    ResetOnCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Resets only when the rater is current, so it does not clear state for a different dialog.
        if (activity.currentShownDialog == MainActivity.RATER_SHOWN) {
            activity.appRaterDialog = null;
            activity.currentShownDialog = 0;
        }
    }
}
