/*
 * Passes a click on an effect button to onSelectedVideoEffect with the clicked view; the adapter's
 * context must be a BlurAreaSelectionWithEffectsActivity or the cast throws.
 */
package midetix.com.blureditor;

import android.view.View;

class EffectClickListener implements View.OnClickListener {
    final VideoEffectAdapter adapter;

    EffectClickListener(VideoEffectAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        ((BlurAreaSelectionWithEffectsActivity)this.adapter.context).onSelectedVideoEffect(view);
    }
}
