/*
 * Click handler for a rating dialog button. It dismisses the dialog, records the click time, sends
 * an analytics event and then runs the follow-up task supplied by the caller.
 */
package midetix.com.blureditor;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Date;

final class RateDialogClickListener implements View.OnClickListener {
    final Dialog dialog;
    final SharedPreferences.Editor editor;
    final Tracker tracker;
    final Runnable onDone;

    RateDialogClickListener(Dialog dialog, SharedPreferences.Editor editor, Tracker tracker, Runnable onDone) {
        this.dialog = dialog;
        this.editor = editor;
        this.tracker = tracker;
        this.onDone = onDone;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
        if (this.editor != null) {
            // Saves the current time in epoch milliseconds under app_rater_activity_start_time,
            // and apply writes it asynchronously. A null editor skips only the save; the event and
            // follow-up still run.
            this.editor.putLong("app_rater_activity_start_time", new Date().getTime());
            this.editor.apply();
        }
        this.tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Clicked localize button").build());
        this.onDone.run();
    }
}
