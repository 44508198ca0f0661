/*
 * Dismisses the no-crop settings dialog when its negative button is pressed. Nothing is written,
 * so the stored speed and quality stay as they were.
 */
package midetix.com.blureditor;

import android.content.DialogInterface;

class CancelSettingsClickListener2 implements DialogInterface.OnClickListener
{
    final NoCropSettingsClickListener dialogListener;
    CancelSettingsClickListener2(NoCropSettingsClickListener dialogListener)
    {
        this.dialogListener = dialogListener;
    }
    @Override
    public void onClick( DialogInterface dialog, int which )
    {
        dialog.dismiss();
    }
}
