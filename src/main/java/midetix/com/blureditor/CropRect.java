/*
 * Serializable rectangle given by four float edges, with width and height derived as right minus
 * left and bottom minus top. Equality and hashing use the edges only, never flags.
 */
package midetix.com.blureditor;

import java.io.Serializable;

public class CropRect implements Serializable {
    public int flags;
    public float left;
    public float top;
    public float right;
    public float bottom;

    public CropRect() {}

    public CropRect(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Negative when right is less than left, because no ordering of the edges is enforced.
     */
    public final float width() {
        return right - left;
    }

    public final float height() {
        return bottom - top;
    }

    @Override
    public boolean equals(Object o) {
        boolean r = true;

        if (this == o) {
            r = true;
        } else if (o == null || getClass() != o.getClass()) {
            r = false;
        } else {
            CropRect cropRect = (CropRect) o;

            if (left != cropRect.left
                    || top != cropRect.top
                    || right != cropRect.right
                    || bottom != cropRect.bottom) {
                r = false;
            }
        }

        return r;
    }

    @Override
    public int hashCode() {
        // Positive and negative zero both hash to 0 here. This matches equals, whose !=
        // comparisons treat the two zeros as equal.
        int result = left != +0.0f ? Float.floatToIntBits(left) : 0;
        result = 31*result + (top != +0.0f ? Float.floatToIntBits(top) : 0);
        result = 31*result + (right != +0.0f ? Float.floatToIntBits(right) : 0);
        result = 31*result + (bottom != +0.0f ? Float.floatToIntBits(bottom) : 0);
        return result;
    }
}
