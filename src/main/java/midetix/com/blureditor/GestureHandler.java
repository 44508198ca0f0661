/*
 * Turns GestureDetector callbacks into the directional events of a GestureCallback. Flings and
 * scrolls are classified by comparing the horizontal and vertical distance between the first touch
 * and the current event, taking the larger axis. That distance is then checked against a minimum
 * and, for flings, against the platform's scaled minimum fling velocity. Single taps go straight
 * to onTap, while down, long press and show press are only logged.
 */
package midetix.com.blureditor;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class GestureHandler implements GestureDetector.OnGestureListener {
    private final GestureCallback callback;
    private final int minFlingVelocity;
    public GestureHandler(GestureCallback callback, ViewConfiguration config) {
        this.callback = callback;
        // Scaled to the screen density by ViewConfiguration, in pixels per second.
        this.minFlingVelocity = config.getScaledMinimumFlingVelocity();
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        Log.i("GestureListener", "Down");
        return false;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        Log.i("GestureListener", "Fling");
        boolean result = false;
        try {
            float diffY = event2.getY() - event1.getY();
            float diffX = event2.getX() - event1.getX();
            // Ties go to the vertical branch.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                // Needs more than 2 px of travel and a speed above the platform minimum; a fling
                // that fails either check sends nothing but still returns true.
                if (Math.abs(diffX) > 2 && Math.abs(velocityX) > minFlingVelocity) {
                    if (diffX > 0) {
                        callback.onSwipeRight();
                    } else {
                        callback.onSwipeLeft();
                    }
                }
            } else {
                if (Math.abs(diffY) > 2 && Math.abs(velocityY) > minFlingVelocity) {
                    if (diffY > 0) {
                        callback.onSwipeDown();
                    } else {
                        callback.onSwipeUp();
                    }
                }
            }
            // Reached whether or not a swipe was reported; only an exception leaves result false.
            result = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
        Log.i("GestureListener", "Long Press");
    }

    @Override
    public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
        Log.i("GestureListener", "Scroll");
        // Measured from event1, the initial down event, so the delta is the total movement so far
        // rather than the per-frame distanceX/distanceY: down at x=100 and now at x=160 gives 60.
        float diffY = event2.getY() - event1.getY();
        float diffX = event2.getX() - event1.getX();
        if (Math.abs(diffX) > Math.abs(diffY)) {
            if (Math.abs(diffX) > 2) {
                callback.onScrollHorizontal(event2, diffX);
                if(diffX > 0) Log.i("GestureListener", "Slide right");
                else Log.i("GestureListener", "Slide left");
            }
        } else {
            // Vertical scrolls need more than 150 px while horizontal ones need only 2, so small
            // vertical drags send nothing.
            if (Math.abs(diffY) > 150) {
                callback.onScrollVertical(event2, diffY);
                if(diffY > 0) Log.i("GestureListener", "Slide down");
                else Log.i("GestureListener", "Slide up");
            }
        }

        // Returns false even when a callback ran.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
        Log.i("GestureListener", "Show Press");
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        callback.onTap();
        return false;
    }
}
