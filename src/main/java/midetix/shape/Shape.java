package midetix.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

import midetix.anchor.Anchor;

/**
 * Contract class for a shape that can be drawn to a canvas.
 */
public interface Shape {

    /**
    * Returns the size of this shape.
    */
    int getSize();

    /**
     * Draws this shape to the given canvas, centering it at the given location.
     */
    void draw(Canvas canvas, Paint paint, int spotlightX, int spotlightY, int clearSpotlightRadius);

    /**
     * Resizes this shape to fit the given anchor.
     */
    void resizeTo(Anchor anchor);
}
