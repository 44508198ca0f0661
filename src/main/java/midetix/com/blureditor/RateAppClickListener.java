/*
 * Handles the rate app button. It sends an analytics event and opens the app's store page for a
 * result with MainActivity.RateRequestCode. It resets the rating prompt counters when an editor is
 * given, then dismisses the dialog.
 */
package midetix.com.blureditor;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Date;

final class RateAppClickListener implements View.OnClickListener {

    final Tracker tracker;
    final SharedPreferences.Editor editor;
    final Dialog dialog;
    final Context context;


    RateAppClickListener(Tracker tracker, Context context, SharedPreferences.Editor editor, Dialog dialog) {
        this.tracker = tracker;
        this.context = context;
        this.editor = editor;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Clicked rate app button").build());

        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // The context is cast to Activity, so it must be one. On ActivityNotFoundException the
        // same intent is pointed at the web page and started again.
        try {
            ((Activity) context).startActivityForResult(store, MainActivity.RateRequestCode);
        } catch (ActivityNotFoundException e) {
            // No store app: the same page opens on the web.
            ((Activity) context).startActivityForResult(store.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())), MainActivity.RateRequestCode);
        }

        // A null editor skips the reset. Otherwise launch_count goes to 0 and the start time
        // becomes the current time in milliseconds, saved asynchronously by apply().
        if (editor != null) {
            editor.putLong("launch_count", 0);
            editor.putLong("app_rater_activity_start_time", new Date().getTime());
            editor.apply();
        }
        dialog.dismiss();
    }
}
