/*
 * Forwards every touch on the view to a GestureDetector and always returns true. The view
 * therefore keeps receiving each whole touch sequence, and its own onTouchEvent is skipped.
 */
package midetix.com.blureditor;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class GestureTouchListener implements View.OnTouchListener {
    final BlurAreaSelectionWithEffectsActivity activity;
    final GestureDetector detector;

    GestureTouchListener(BlurAreaSelectionWithEffectsActivity activity, GestureDetector detector) {
        this.activity = activity;
        this.detector = detector;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        detector.onTouchEvent(event);
        return true;
    }
}
