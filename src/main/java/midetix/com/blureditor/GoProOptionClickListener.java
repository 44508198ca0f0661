/*
 * Handles the accept choice on the offer dialog. It records the shown flag and an analytics event
 * in the same way as the dismiss handler. It then closes the dialog and finishes the activity with
 * result code 6229, instead of going on with the screen.
 */
package midetix.com.blureditor;

import android.content.Context;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;

class GoProOptionClickListener implements View.OnClickListener {

	final BlurAreaSelectionWithPreviewActivity activity;

	GoProOptionClickListener(BlurAreaSelectionWithPreviewActivity blurAreaSelectionWithPreviewActivity) {
		this.activity = blurAreaSelectionWithPreviewActivity;
	}

	@Override
	public void onClick(View view) {

		this.activity
				.getSharedPreferences("appprefrences", Context.MODE_PRIVATE)
				.edit()
				.putBoolean(
						this.activity.getIntent().hasExtra("customBlur") ? "freeArtAndFundBlurVideosNotificationShown" : "freeStyleBlurVideosNotificationShown", true)
				.commit();

		((BlurEditorApplication) this.activity.getApplication()).getTracker().send(
				new HitBuilders.EventBuilder().setCategory("Action").setAction("User clicked GOPRO option when we viewed him GOPRO dialoge").build());

		this.activity.confirmationDialog.dismiss();

		// No intent is passed with this result, unlike the cancel and error paths.
		this.activity.setResult(6229);
		this.activity.finish();

	}
}
