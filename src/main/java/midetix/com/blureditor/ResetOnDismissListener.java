package midetix.com.blureditor;

import android.content.DialogInterface;

class ResetOnDismissListener implements DialogInterface.OnDismissListener {
    final MainActivity activity;

    ResetOnDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Resets only when dialog 1 is current, so dismissing another dialog leaves that state
        // alone.
        if (activity.currentShownDialog == 1) {
            activity.appRaterDialog = null;
            activity.currentShownDialog = 0;
        }
    }
}
