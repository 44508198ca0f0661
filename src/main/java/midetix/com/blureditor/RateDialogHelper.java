/*
 * Builds the app-rating dialog and decides when to show it. showRaterIfDue reads the private
 * "apprater" preferences and counts calls. Once the count reaches 10, and the user has not opted
 * out, it passes those preferences to createRaterDialog; otherwise it runs the remind-later
 * callback so the caller can carry on. createRaterDialog inflates the layout, puts the app name
 * into the header and message, and wires each button to a listener sharing one preferences editor,
 * the dialog and the tracker. The dialog comes back unshown, so the caller sets its cancel
 * behaviour and shows it.
 */
package midetix.com.blureditor;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;

public class RateDialogHelper {
	public static Dialog createRaterDialog(final Context con,
			SharedPreferences prefs, final Runnable remindLaterRunnable,
			final Runnable localizeRunnable, final Runnable feedbackRunnable,
			final Tracker tracker) {
		final SharedPreferences.Editor editor = prefs.edit();
		final Dialog dialog = new Dialog(con);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View dialogView = View.inflate(con, R.layout.app_rater_dialog, null);
		((TextView) dialogView.findViewById(R.id.tvHeader)).setText(String
				.format(con.getString(R.string.txtRateApp),
						con.getString(R.string.app_name)));
		((TextView) dialogView.findViewById(R.id.tvMessage)).setText(String
				.format(con.getString(R.string.txtAppraterScreenMessage),
						con.getString(R.string.app_name)));

		dialogView.findViewById(R.id.btnRate).setOnClickListener(
				new RateAppClickListener(tracker, con, editor, dialog));
		dialogView.findViewById(R.id.btnRemindLater).setOnClickListener(
				new RemindLaterClickListener(dialog, tracker, editor,
						remindLaterRunnable));
		// The localize button and its info text stay hidden unless the "localize" flag is still
		// false and a callback was given, so passing null keeps them hidden.
		if (prefs.getBoolean("localize", false) == false
				&& localizeRunnable != null) {
			dialogView.findViewById(R.id.btnLocalize).setVisibility(
					View.VISIBLE);
			dialogView.findViewById(R.id.txtLocalizationInfo).setVisibility(
					View.VISIBLE);
			dialogView.findViewById(R.id.btnLocalize).setOnClickListener(
					new RateDialogClickListener(dialog, editor, tracker,
							localizeRunnable));
		}
		// The feedback button follows the same rule, with its own "feedback" flag and a null check
		// on the callback.
		if (prefs.getBoolean("feedback", false) == false
				&& feedbackRunnable != null) {
			dialogView.findViewById(R.id.btnFeedback).setVisibility(
					View.VISIBLE);
			dialogView.findViewById(R.id.btnFeedback).setOnClickListener(
					new RateDialogClickListener2(dialog, editor, feedbackRunnable));
		}

		dialog.setContentView(dialogView);

		return dialog;
	}

	public static Dialog showRaterIfDue(final Context context,
			final Runnable remindLaterRunnable,
			final Runnable localizeRunnable, final Runnable feedbackRunnable,
			final Tracker tracker) {
		SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		Dialog dialog = null;
		if (prefs.getBoolean("dontshowagain", false)) {
			remindLaterRunnable.run();
		} else {
			SharedPreferences.Editor editor = prefs.edit();

			// With no stored count, the default 6 becomes 7. The first three calls store 7, 8 and
			// 9, and the fourth reaches 10.
			long launch_count = prefs.getLong("launch_count", 6);
			launch_count++;
			editor.putLong("launch_count", launch_count);
			if (launch_count >= 10) {

				dialog = createRaterDialog(context, prefs, remindLaterRunnable,
						localizeRunnable, feedbackRunnable, tracker);
			} else {
				remindLaterRunnable.run();
				// Only this branch applies the editor, so the incremented count is written only
				// when no dialog is built.
				editor.apply();
			}
		}
		return dialog;
	}
}
