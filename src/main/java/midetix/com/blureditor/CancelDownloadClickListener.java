/*
 * Click handler for the cancel button of the download prompt. It closes the given dialog, then
 * sends an Action event naming the package to the application's tracker.
 */
package midetix.com.blureditor;

import android.app.Dialog;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;

class CancelDownloadClickListener implements View.OnClickListener{
    final VideoProcessingActivity activity;
    final Dialog dialog;
    final String packageName;

    CancelDownloadClickListener(VideoProcessingActivity activity, Dialog dialog, String packageName){
        this.activity=activity;
        this.dialog=dialog;
        this.packageName=packageName;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed first, so it closes even if building or sending the analytics
        // event throws.
        dialog.dismiss();
        ((BlurEditorApplication)activity.getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Cancelled download " + packageName + " app.")

                .build());
    }
}
