/*
 * Confirms overwriting an existing output file. It dismisses the prompt, stores overwrite=true and
 * the file's absolute path as extras on the activity's own intent, and then calls startConversion,
 * which can read them from there.
 */
package midetix.com.blureditor;

import android.app.Dialog;
import android.view.View;

import java.io.File;

class OverwriteConfirmListener  implements View.OnClickListener {
    final VideoProcessingActivity activity;
    final Dialog dialog;
    final File file;
    OverwriteConfirmListener(VideoProcessingActivity act,Dialog dlg,File f)
    {
        activity=act;
        dialog=dlg;
        file=f;
    }

    public void onClick(View v) {
        dialog.dismiss();
        activity.getIntent().putExtra("overwrite", true);
        activity.getIntent().putExtra("overwritefile", file.getAbsolutePath());
        activity.startConversion();
    }
}
