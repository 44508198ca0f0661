/*
 * Gives an Anchor whose center and bounds come from a view's current position in its window, read
 * again on each call. Override values passed to the three-argument constructor are returned
 * instead.
 */
package midetix.anchor;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

/**
 * An anchor that points to a view
 */
public class ViewAnchor implements Anchor {
    private Point centerOverride = null;
    private Rect boundsOverride = null;

    private final View view;

    public ViewAnchor(View view) {
        this.view = view;
    }

    public ViewAnchor(View view, Point centerOverride, Rect boundsOverride) {
        this.view = view;
        this.centerOverride = centerOverride;
        this.boundsOverride = boundsOverride;
    }

    @Override
    public Point getCenter() {
        if (centerOverride == null) {
            int[] loc = new int[2];
            view.getLocationInWindow(loc);
            // Window position plus half the laid-out size: a view at (100, 40) that is 200 by 80
            // gives (200, 80).
            return new Point(loc[0] + view.getWidth() / 2, loc[1] + view.getHeight() / 2);
        }
        else {
            return centerOverride;
        }
    }

    @Override
    public Rect getBounds() {

        if (boundsOverride == null) {
            int[] loc = new int[2];
            view.getLocationInWindow(loc);
            // Uses the measured size, where getCenter uses the laid-out size.
            return new Rect(loc[0], loc[1], loc[0] + view.getMeasuredWidth(), loc[1] + view.getMeasuredHeight());
        }
        else {
            return boundsOverride;
        }
    }

}
