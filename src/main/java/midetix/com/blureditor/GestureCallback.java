/*
 * Receives the scroll, swipe and tap gestures that GestureHandler classifies from touch events;
 * scroll deltas are measured from the gesture's first touch.
 */
package midetix.com.blureditor;

import android.view.MotionEvent;

public interface GestureCallback {
    void onScrollVertical(MotionEvent event, float deltaY);
    void onSwipeLeft();
    void onScrollHorizontal(MotionEvent event, float deltaX);
    void onSwipeRight();
    void onSwipeDown();
    void onSwipeUp();
    void onTap();
}
