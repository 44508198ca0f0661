/*
 * Click handler for the accept button of the download prompt. It logs an Action event naming the
 * package, closes the dialog and opens the store listing for that package through a market: URI.
 */
package midetix.com.blureditor;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;

class DownloadAppClickListener implements View.OnClickListener{
    final VideoProcessingActivity activity;
    final String packageName;
    final Dialog dialog;

    DownloadAppClickListener(VideoProcessingActivity activity,String packageName,Dialog dialog){
        this.activity=activity;
        this.packageName=packageName;
        this.dialog=dialog;
    }

    @Override
    public void onClick(View v) {
        ((BlurEditorApplication)activity.getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Clicked download " + packageName + " app button")

                .build());
        dialog.dismiss();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // Starting it for a result with request code 619345 lets the activity get an
        // onActivityResult callback once the user comes back from the store.
        activity.startActivityForResult(intent, 619345);
    }
}
