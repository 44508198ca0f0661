/*
 * Handles the no-thanks choice in the pro prompt. It records that the prompt was answered, logs
 * the choice and closes the dialog. Unlike the go-pro path, the activity stays open.
 */
package midetix.com.blureditor;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;

class NoThanksClickListener implements View.OnClickListener
{
    final BlurAreaSelectionWithEffectsActivity activity;
    NoThanksClickListener( final BlurAreaSelectionWithEffectsActivity activity )
    {
        this.activity = activity;
    }
    @Override
    public void onClick( View v )
    {
        SharedPreferences preferences = activity.getSharedPreferences( "appprefrences", Context.MODE_PRIVATE );
        // commit saves the flag synchronously, the same flag the go-pro path sets.
        preferences.edit().putBoolean( "goProInstaNotificationShown", true ).commit();
        ( (BlurEditorApplication) activity.getApplication() ).getTracker().send(
                new HitBuilders.EventBuilder().setCategory( "Action" )
                        .setAction( "User clicked NO Thanks option when we viewed him GOPRO dialoge first time" ).build() );
        activity.proDialog.dismiss();
        // After dismissal the activity carries on with its normal preview flow.
        activity.onPreviewReady();
    }
}
