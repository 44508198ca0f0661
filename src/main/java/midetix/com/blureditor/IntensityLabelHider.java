/*
 * Runnable posted by EffectGestureHandler after a vertical scroll. It hides the percent label only
 * if no gesture came within the last 2000 ms, so only the hider of the latest gesture has an
 * effect.
 */
package midetix.com.blureditor;

import android.view.View;

import java.util.Date;

class IntensityLabelHider implements Runnable {
    final EffectGestureHandler gestureHandler;

    IntensityLabelHider(EffectGestureHandler gestureHandler) {
        this.gestureHandler = gestureHandler;
    }

    @Override
    public void run() {
        if ((new Date()).getTime() - gestureHandler.activity.lastGestureTime > 2000) {
            gestureHandler.activity.findViewById(R.id.txtProgressPercent).setVisibility(View.INVISIBLE);
        }
    }
}
