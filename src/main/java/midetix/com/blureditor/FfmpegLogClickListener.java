/*
 * Handles agreeing to send the ffmpeg log. It logs the choice, marks the processing activity
 * finished, swaps the Back button for Done, and hands the log to emailConversionLog. Done is wired
 * to ProcessingDoneFromLogListener, which reaches the activity through this listener's field.
 */
package midetix.com.blureditor;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;

class FfmpegLogClickListener implements DialogInterface.OnClickListener {
    final VideoProcessingActivity activity;
    FfmpegLogClickListener(VideoProcessingActivity act)
    {
        activity=act;
    }

    public void onClick(DialogInterface dialog, int which) {

        ((BlurEditorApplication) activity.getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Clicked upload ffmpg log.")
                .build());
        activity.serviceState = VideoProcessingActivity.stateFinished;
        activity.findViewById(R.id.btnBack).setVisibility(View.GONE);
        activity.findViewById(R.id.btnDone).setVisibility(View.VISIBLE);
        // Set before the email step, so when Done later finishes the activity the caller receives
        // RESULT_CANCELED.
        activity.setResult(Activity.RESULT_CANCELED);
        activity.findViewById(R.id.btnDone).setOnClickListener(new ProcessingDoneFromLogListener(this));
        activity.emailConversionLog();
    }
}
