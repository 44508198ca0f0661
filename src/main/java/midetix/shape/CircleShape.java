package midetix.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import midetix.anchor.Anchor;

/**
 * Represents a shape that is drawn on a canvas as a simple circle.
 */
public class CircleShape implements Shape {

    /**
     * Default radius used until resizeTo runs; resizeTo replaces it with the anchor's size while
     * isAutoSized is true, which a given radius turns off.
     */
    private int radius = 200;
    private boolean isAutoSized = true;

    /**
     * The circle starts with a default radius and takes its size from the anchor when resized.
     */
    public CircleShape() {
    }

    /**
     * The circle is drawn with a fixed radius
     */
    public CircleShape(int radius) {
        this.radius = radius;
        this.isAutoSized = false;
    }

    /**
     * The circle is drawn with the radius needed to fit in the given rectangle
     */
    public CircleShape(Rect anchorBounds) {
        this(circleRadius(anchorBounds));
    }

    /**
     * The circle is drawn with the radius needed to fit in the given anchor.
     */
    public CircleShape(Anchor anchor) {
        this(anchor.getBounds());
    }

    public static int circleRadius(Rect rect) {
        // Half the larger side, so the circle spans the rectangle's longer dimension. For example,
        // 300 by 100 gives 150, and 301 by 100 also gives 150 because integer division rounds
        // down.
        return Math.max(rect.width(), rect.height()) / 2;
    }

    @Override
    public int getSize() {
        return radius * 2;
    }

    @Override
    public void draw(Canvas canvas, Paint paint, int spotlightX, int spotlightY, int clearSpotlightRadius) {
        // A zero or negative radius draws nothing, and the padding is then ignored too.
        if (radius>0)
            canvas.drawCircle(spotlightX, spotlightY, radius + clearSpotlightRadius, paint);
    }

    @Override
    public void resizeTo(Anchor anchor) {
        if (isAutoSized) {
            radius = circleRadius(anchor.getBounds());
        }
    }
}
