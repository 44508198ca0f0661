/*
 * Handles the go-pro choice in the pro prompt. It records that the prompt was answered, logs the
 * choice, closes the dialog and ends the activity with a custom result code.
 */
package midetix.com.blureditor;

import android.content.Context;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;

class GoProClickListener implements View.OnClickListener
{
    final BlurAreaSelectionWithEffectsActivity activity;
    GoProClickListener( final BlurAreaSelectionWithEffectsActivity activity )
    {
        this.activity = activity;
    }
    @Override
    public void onClick( View v )
    {
        // commit writes the flag synchronously, so it is saved before finish runs.
        activity.getSharedPreferences( "appprefrences", Context.MODE_PRIVATE ).edit().putBoolean( "goProInstaNotificationShown", true ).commit();
        ( (BlurEditorApplication) activity.getApplication() ).getTracker().send(
                new HitBuilders.EventBuilder().setCategory( "Action" )
                        .setAction( "User clicked GOPRO option when we viewed him GOPRO dialoge first time" ).build() );
        activity.proDialog.dismiss();
        // The custom code 6229 is returned with no data intent, separating this outcome from the
        // usual OK and cancelled results.
        activity.setResult( 6229 );
        activity.finish();
    }
}
