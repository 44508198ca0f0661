/*
 * Rate-dialog button handler. It dismisses the dialog, stores the current time under
 * app_rater_activity_start_time when an editor was given, and then runs the supplied follow-up. A
 * null editor skips only the save; the runnable always runs.
 */
package midetix.com.blureditor;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

import java.util.Date;

final class RateDialogClickListener2 implements View.OnClickListener {
    final Runnable runnable;
    final Dialog dialog;
    final SharedPreferences.Editor editor;
    RateDialogClickListener2(Dialog dlg,SharedPreferences.Editor ed,Runnable run)
    {
        dialog=dlg;
        editor=ed;
        runnable=run;
    }

    public void onClick(View v) {
        dialog.dismiss();
        if (editor != null) {
            editor.putLong("app_rater_activity_start_time", (new Date()).getTime());
            editor.apply();
        }
        runnable.run();
    }
}
