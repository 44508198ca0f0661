/*
 * Handles the back button on the blur selection screen. It logs an analytics event and closes the
 * screen, reporting a cancelled result to the caller.
 */
package midetix.com.blureditor;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;

class BackButtonClickListener2 implements View.OnClickListener
{
    final BlurAreaSelectionWithEffectsActivity activity;
    BackButtonClickListener2( final BlurAreaSelectionWithEffectsActivity activity )
    {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        // Obtain the shared Tracker instance.
        ((BlurEditorApplication) activity.getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory("Action")
                .setAction("PressedBackButton").build());
        // The launching intent is returned unchanged, so the caller gets only the extras it
        // originally sent.
        activity.setResult(Activity.RESULT_CANCELED,activity.getIntent());
        activity.finish();
    }
}
