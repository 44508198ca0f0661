/*
 * Handles the confirm button of the cancel-blur dialog on the processing screen. It logs a
 * cancellation event to analytics, then either closes the activity or asks the running ffmpeg work
 * to exit, depending on the activity's serviceState. The dialog is dismissed in both cases.
 */
package midetix.com.blureditor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;

class CancelBlurListener implements View.OnClickListener {
    final VideoProcessingActivity activity;
    final Dialog dialog;
    CancelBlurListener(VideoProcessingActivity act,Dialog dlg)
    {
        activity=act;
        dialog=dlg;
    }

    public void onClick(View v) {
        ((BlurEditorApplication) activity.getApplication()).getTracker().
                send(new HitBuilders.EventBuilder().setCategory("Information").setAction("User cancelled blur process.").build());

        // When serviceState is stateIdle the activity deletes the log and finishes here. Otherwise it only
        // broadcasts an ffmpeg exit request.
        if (activity.serviceState == VideoProcessingActivity.stateIdle) {
            activity.deleteConversionLog();
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        } else {
            // Any receiver registered for this exact action string gets the exit request, and the
            // activity is left open in this branch.
            activity.sendBroadcast(new Intent("com.fnzstudio.blurvideo.exitffmpg"));
        }
        dialog.dismiss();
    }
}
