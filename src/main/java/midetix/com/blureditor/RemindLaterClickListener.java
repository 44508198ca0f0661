/*
 * Handles the remind-me-later button: it closes the dialog, logs the choice to analytics, resets
 * the stored launch count to zero, then runs the caller's callback.
 */
package midetix.com.blureditor;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

final class RemindLaterClickListener implements View.OnClickListener {
    final Dialog dialog;
    final Tracker tracker;
    final SharedPreferences.Editor editor;
    final Runnable callback;

    RemindLaterClickListener(Dialog dialog, Tracker tracker, SharedPreferences.Editor editor, Runnable callback) {
        this.dialog = dialog;
        this.tracker = tracker;
        this.editor = editor;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Clicked remind me later button")
                .build());
        // Without an editor the count stays as it is, but the callback still runs.
        if (editor != null) {
            editor.putLong("launch_count", 0);
            // apply saves the change asynchronously.
            editor.apply();
        }

        callback.run();
    }
}
