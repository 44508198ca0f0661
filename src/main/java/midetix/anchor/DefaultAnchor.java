package midetix.anchor;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * An anchor that points at nothing: its centre is the origin and its bounds are empty.
 */
class DefaultAnchor implements Anchor {

    @Override
    public Point getCenter() {
        return new Point(0, 0);
    }

    @Override
    public Rect getBounds() {
        return new Rect();
    }
}
