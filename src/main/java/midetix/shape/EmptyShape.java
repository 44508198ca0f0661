/*
 * A Shape that reports size 0, draws nothing and ignores resize requests.
 */
package midetix.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

import midetix.anchor.Anchor;

/**
 * Represents a shape that draws nothing.
 */
public class EmptyShape implements Shape {

    @Override
    public int getSize() {
        return 0;
    }

    /**
     * Leaves the canvas untouched whatever the arguments.
     */
    @Override
    public void draw(Canvas canvas, Paint paint, int spotlightX, int spotlightY, int clearSpotlightRadius) {

    }

    @Override
    public void resizeTo(Anchor anchor) {

    }
}
