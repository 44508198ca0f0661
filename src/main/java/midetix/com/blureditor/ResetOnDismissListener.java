package midetix.com.blureditor;

import android.content.DialogInterface;

class ResetOnDismissListener implements DialogInterface.OnDismissListener {
    final MainActivity activity;

    ResetOnDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Resets only when the rater is current, so dismissing another dialog leaves that state
        // alone.
        if (activity.currentShownDialog == MainActivity.RATER_SHOWN) {
            activity.appRaterDialog = null;
            activity.currentShownDialog = 0;
        }
    }
}
