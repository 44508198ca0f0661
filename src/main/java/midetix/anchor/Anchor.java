package midetix.anchor;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * Contract class used to indicate an object that can be pointed at.
 * Extremely generic base class used to indicate where the center
 * of the thing to point at is, and what the size (bounds) of that
 * thing is. Simplistic in that this will be very basic but will
 * feed into target shape and is used to point at/darken around
 * things on screen.
 */
public interface Anchor {

    /**
     * A single shared instance for callers with no specific target.
     */
    public static final Anchor DEFAULT = new DefaultAnchor();

    /**
     * The center of the anchor.
     */
    Point getCenter();

    /**
     * The bounds of the anchor.
     */
    Rect getBounds();
}
