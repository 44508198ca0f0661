package midetix.com.blureditor;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

class QualitySeekBarListener3 implements SeekBar.OnSeekBarChangeListener
{
    final NoCropSettingsClickListener dialogListener;
    final View view;
    QualitySeekBarListener3(NoCropSettingsClickListener dialogListener, View view)
    {
        this.dialogListener = dialogListener;
        this.view = view;
    }

    // When Progress value changed.
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags update the label. The setProgress call made while building the dialog
        // arrives with this flag false.
        if (fromUser) {
            ((TextView) view.findViewById(R.id.txtVideoQuality)).setText(String.valueOf(progress));
        }
    }

    // Notification that the user has started a touch gesture.
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    // Notification that the user has finished a touch gesture
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
