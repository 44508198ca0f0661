/*
 * A Shape that draws a rectangle centred on the point passed to draw, grown on every side by
 * clearSpotlightRadius. Its size comes from anchor bounds at construction and again on resizeTo. A
 * horizontally centred shape takes a width of Integer.MAX_VALUE, so it spans the canvas.
 */
package midetix.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import midetix.anchor.Anchor;

/**
 * Represents a shape that is drawn on a canvas as a rectangle.
 */
public class RectShape implements Shape {

    private Rect mBounds;
    private boolean centeredOnScreen = false;
    private int width = 0;
    private int height = 0;
    private boolean isAutoSized = true;

    /**
     * The rectangle takes the height of the given bounds, and their width unless it is centred horizontally.
     */
    public RectShape(Rect anchorBounds, boolean centredH) {
        centeredOnScreen = centredH;
        height = anchorBounds.height();
        if (centredH)  {
            width = Integer.MAX_VALUE;
        }
        else {
            width = anchorBounds.width();
        }
        updateBounds();
    }

    private void updateBounds() {
        // Centred on the origin with integer halving: 60 by 100 gives (-30, -50, 30, 50), and an
        // odd width of 61 still gives -30 to 30.
        mBounds = new Rect(-width/2, -height/2, width/2, height/2);
    }

    @Override
    public int getSize() {
        // Reports the height only, whatever the width.
        return height;
    }

    @Override
    public void draw(Canvas canvas, Paint paint, int x, int y, int clearSpotlightRadius) {
        // Skipped when the bounds are empty, as with a zero-height anchor.
        if (!mBounds.isEmpty())
            canvas.drawRect(mBounds.left + x - clearSpotlightRadius, mBounds.top + y - clearSpotlightRadius,
                            mBounds.right + x + clearSpotlightRadius, mBounds.bottom + y + clearSpotlightRadius, paint);
    }

    @Override
    public void resizeTo(Anchor anchor) {
        if (isAutoSized) {
            Rect bounds = anchor.getBounds();
            height = bounds.height();
            if (centeredOnScreen)  {
                width = Integer.MAX_VALUE;
            }
            else {
                width = bounds.width();
            }
            updateBounds();
        }
    }
}
