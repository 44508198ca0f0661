/*
 * Keeps the quality label in the settings dialog in step with the seek bar.
 */
package midetix.com.blureditor;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

class QualitySeekBarListener2 implements SeekBar.OnSeekBarChangeListener {
    final CropSettingsClickListener owner;
    final View dialogView;

    QualitySeekBarListener2(CropSettingsClickListener owner, View dialogView) {
        this.owner = owner;
        this.dialogView = dialogView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags update the label. The setProgress call during dialog setup is not
        // user-driven, so that code sets the label itself.
        if (fromUser)
            ((TextView) dialogView.findViewById(R.id.txtVideoQuality)).setText(String.valueOf(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
