/*
 * Handles the "No thanks" choice on the offer dialog. It stores a flag that the notice was shown,
 * under a key chosen by the "customBlur" extra, then sends an analytics event. It then closes the
 * dialog and goes on to the activity's startup dialogs.
 */
package midetix.com.blureditor;

import android.content.Context;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;

class GoProDismissClickListener implements View.OnClickListener {

	final BlurAreaSelectionWithPreviewActivity activity;

	GoProDismissClickListener(BlurAreaSelectionWithPreviewActivity blurAreaSelectionWithPreviewActivity) {
		this.activity = blurAreaSelectionWithPreviewActivity;
	}

	@Override
	public void onClick(View view) {

		// commit() writes synchronously, so the flag is saved before the startup dialogs are
		// shown.
		this.activity
				.getSharedPreferences("appprefrences", Context.MODE_PRIVATE)
				.edit()
				.putBoolean(
						this.activity.getIntent().hasExtra("customBlur") ? "freeArtAndFundBlurVideosNotificationShown" : "freeStyleBlurVideosNotificationShown", true)
				.commit();

		((BlurEditorApplication) this.activity.getApplication()).getTracker().send(
				new HitBuilders.EventBuilder().setCategory("Action").setAction("User clicked NO Thanks option when we viewed him GOPRO dialoge").build());

		this.activity.confirmationDialog.dismiss();

		this.activity.showStartupDialogs();
	}
}
