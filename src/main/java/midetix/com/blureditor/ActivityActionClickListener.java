/*
 * Click handler that forwards every click to the activity's showStopConfirmation, ignoring which
 * view was clicked.
 */
package midetix.com.blureditor;

import android.view.View;

class ActivityActionClickListener implements View.OnClickListener{
    final VideoProcessingActivity activity;

    ActivityActionClickListener(VideoProcessingActivity activity){
        this.activity=activity;
    }

    @Override
    public void onClick(View v) {
        activity.showStopConfirmation();
    }
}
