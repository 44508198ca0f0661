/*
 * Handles declining to send the ffmpeg log. It logs the choice, deletes video_crop.log from the
 * external storage root if it is present, and closes the processing activity with RESULT_CANCELED.
 */
package midetix.com.blureditor;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Environment;

import com.google.android.gms.analytics.HitBuilders;

import java.io.File;

class FfmpegLogCancelListener implements DialogInterface.OnClickListener {
    final VideoProcessingActivity activity;
    FfmpegLogCancelListener(VideoProcessingActivity act)
    {
        activity=act;
    }

    public void onClick(DialogInterface dialog, int which) {

        ((BlurEditorApplication) activity.getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Canceled upload ffmpg log.")
                .build());
        // Built from the external storage root plus a fixed name, so it matches the log only if
        // the log was written at that same place. The result of delete is ignored, and finish runs
        // either way.
        File f=new File(Environment.getExternalStorageDirectory().getPath()+"/video_crop.log");
        if(f.exists())
        {
            f.delete();
        }
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
