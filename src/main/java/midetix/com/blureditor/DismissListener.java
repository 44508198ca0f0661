/*
 * Click handler that only dismisses the dialog it was given; the stored activity reference is
 * never read.
 */
package midetix.com.blureditor;

import android.app.Dialog;
import android.view.View;

class DismissListener implements View.OnClickListener{
    final VideoProcessingActivity activity;
    final Dialog dialog;
    DismissListener(VideoProcessingActivity act,Dialog dlg)
    {
        activity=act;
        dialog=dlg;
    }
    public void onClick(View v) {
        dialog.dismiss();

    }
}
