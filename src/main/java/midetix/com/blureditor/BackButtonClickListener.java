/*
 * Handles the back button by recording an analytics event, then ending the activity as cancelled.
 */
package midetix.com.blureditor;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;

class BackButtonClickListener implements View.OnClickListener {
    final CropAreaSelectionWithPreviewActivity activity;

    BackButtonClickListener(CropAreaSelectionWithPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ((BlurEditorApplication) activity.getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("PressedBackButton")
                .build());

        // The launching intent is returned as the result data, so the caller gets back the extras
        // it sent plus any the activity added.
        activity.setResult(Activity.RESULT_CANCELED, activity.getIntent());
        activity.finish();
    }
}
