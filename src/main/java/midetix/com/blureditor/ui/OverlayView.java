package midetix.com.blureditor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.edmodo.cropper.cropwindow.edge.Edge;
import com.edmodo.cropper.cropwindow.handle.Handle;
import com.edmodo.cropper.util.HandleUtil;

import midetix.com.blureditor.CropRect;

/**
 * The selection window drawn over the video or image. The window's edges live in the cropper's
 * Edge statics, in this view's coordinates, where the callers read them. The window stays inside
 * the bitmap rectangle; dragging inside moves it and dragging near an edge or corner resizes it.
 * Outside preview mode the area around the window is dimmed and the window gets a white border.
 * In preview mode the window is neither drawn nor touched and only the blur is shown, placed by
 * the preview rectangle. When the blur background is on, the blurred frame is drawn outside the
 * rectangle (blur type 1, as the export blurs the frame and keeps the rectangles sharp) or inside
 * it (blur type 2).
 */
public class OverlayView extends View {

    private final Rect bitmapRect = new Rect();
    private boolean fixedAspectRatio;
    private float aspectRatioX = 1;
    private float aspectRatioY = 1;

    private Handle pressedHandle;
    private Pair<Float, Float> touchOffset;
    private float handleRadius;
    private float snapRadius;
    private boolean cropChanged;

    private int blurType = 1;
    // On until a caller turns it off: only the free-style recording code switches it, so the
    // plain blur screen relies on this default.
    private boolean blurBackground = true;
    private Bitmap blurBitmap;

    private RectF previewRect;
    private boolean inPreviewMode;

    private boolean showWatermark;
    private String watermarkText;

    private Paint dimPaint;
    private Paint borderPaint;
    private Paint bitmapPaint;
    private Paint textPaint;

    public OverlayView(Context context) {
        super(context);
        init(context);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        handleRadius = HandleUtil.getTargetRadius(context);
        snapRadius = dp(3);

        dimPaint = new Paint();
        dimPaint.setColor(Color.argb(160, 0, 0, 0));

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(dp(2));

        bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.argb(200, 255, 255, 255));
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics()));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * The second argument is always true at the only caller and nothing depends on it. The
     * watermark shown is the app's label, at the bottom right of the bitmap rectangle.
     */
    public void initialize(Context context, boolean enabled, boolean showWatermark) {
        this.showWatermark = showWatermark;
        watermarkText = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        invalidate();
    }

    /**
     * 1 blurs outside the window ("bs"), 2 blurs inside it ("bus").
     */
    public void setBlurType(int blurType) {
        this.blurType = blurType;
        invalidate();
    }

    public void setBlurBackground(boolean on) {
        blurBackground = on;
        invalidate();
    }

    /**
     * The blurred frame, drawn scaled into the bitmap rectangle.
     */
    public void setBlurBackground(Bitmap bitmap) {
        blurBitmap = bitmap;
        invalidate();
    }

    /**
     * Outside preview mode the window is also moved to the rectangle, so recording continues from
     * it.
     */
    public void setPreviewRectangle(CropRect rect) {
        previewRect = new RectF(rect.left, rect.top, rect.right, rect.bottom);
        if (!inPreviewMode) {
            setWindow(rect.left, rect.top, rect.right, rect.bottom);
        }
        cropChanged = true;
        invalidate();
    }

    public void clearPreviewRectangle() {
        previewRect = null;
        invalidate();
    }

    public void setInPreviewMode(boolean inPreviewMode) {
        this.inPreviewMode = inPreviewMode;
        pressedHandle = null;
        invalidate();
    }

    public boolean isInPreviewMode() {
        return inPreviewMode;
    }

    /**
     * Whether the window moved or resized since the last call.
     */
    public boolean isCropChanged() {
        boolean changed = cropChanged;
        cropChanged = false;
        return changed;
    }

    public void setBitmapRect(Rect rect) {
        bitmapRect.set(rect);
        invalidate();
    }

    /**
     * Puts the window at a 10% inset inside the bitmap rectangle, shrunk to the aspect ratio when
     * it is fixed.
     */
    public void initCropWindow() {
        if (bitmapRect.isEmpty())
            return;
        float w = bitmapRect.width() * 0.8f;
        float h = bitmapRect.height() * 0.8f;
        if (fixedAspectRatio) {
            float ratio = aspectRatioX / aspectRatioY;
            if (w / h > ratio)
                w = h * ratio;
            else
                h = w / ratio;
        }
        float cx = bitmapRect.exactCenterX();
        float cy = bitmapRect.exactCenterY();
        setWindow(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
        cropChanged = true;
        invalidate();
    }

    public void resetCropWindow() {
        initCropWindow();
    }

    public void setAspectRatioX(float aspectRatioX) {
        this.aspectRatioX = aspectRatioX;
        if (fixedAspectRatio)
            initCropWindow();
    }

    public void setAspectRatioY(float aspectRatioY) {
        this.aspectRatioY = aspectRatioY;
        if (fixedAspectRatio)
            initCropWindow();
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
        initCropWindow();
    }

    private void setWindow(float left, float top, float right, float bottom) {
        if (!bitmapRect.isEmpty()) {
            left = Math.max(left, bitmapRect.left);
            top = Math.max(top, bitmapRect.top);
            right = Math.min(right, bitmapRect.right);
            bottom = Math.min(bottom, bitmapRect.bottom);
        }
        Edge.LEFT.setCoordinate(left);
        Edge.TOP.setCoordinate(top);
        Edge.RIGHT.setCoordinate(right);
        Edge.BOTTOM.setCoordinate(bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        RectF rect = inPreviewMode ? previewRect
                : new RectF(Edge.LEFT.getCoordinate(), Edge.TOP.getCoordinate(),
                Edge.RIGHT.getCoordinate(), Edge.BOTTOM.getCoordinate());

        if (rect != null && rect.width() > 0 && rect.height() > 0) {
            if (blurBackground && blurBitmap != null && !bitmapRect.isEmpty()) {
                canvas.save();
                if (blurType == 1)
                    canvas.clipRect(rect, Region.Op.DIFFERENCE);
                else
                    canvas.clipRect(rect);
                canvas.drawBitmap(blurBitmap, null, bitmapRect, bitmapPaint);
                canvas.restore();
            }

            if (!inPreviewMode) {
                canvas.save();
                canvas.clipRect(rect, Region.Op.DIFFERENCE);
                if (bitmapRect.isEmpty())
                    canvas.drawRect(0, 0, getWidth(), getHeight(), dimPaint);
                else
                    canvas.drawRect(bitmapRect, dimPaint);
                canvas.restore();
                canvas.drawRect(rect, borderPaint);
            }
        }

        if (showWatermark && watermarkText != null && !bitmapRect.isEmpty()) {
            canvas.drawText(watermarkText, bitmapRect.right - dp(6), bitmapRect.bottom - dp(6), textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || inPreviewMode || bitmapRect.isEmpty())
            return false;

        float x = event.getX();
        float y = event.getY();
        float left = Edge.LEFT.getCoordinate();
        float top = Edge.TOP.getCoordinate();
        float right = Edge.RIGHT.getCoordinate();
        float bottom = Edge.BOTTOM.getCoordinate();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressedHandle = HandleUtil.getPressedHandle(x, y, left, top, right, bottom, handleRadius);
                if (pressedHandle == null)
                    return false;
                touchOffset = HandleUtil.getOffset(pressedHandle, x, y, left, top, right, bottom);
                return true;

            case MotionEvent.ACTION_MOVE:
                if (pressedHandle == null)
                    return false;
                x += touchOffset.first;
                y += touchOffset.second;
                if (fixedAspectRatio)
                    pressedHandle.updateCropWindow(x, y, aspectRatioX / aspectRatioY, bitmapRect, snapRadius);
                else
                    pressedHandle.updateCropWindow(x, y, bitmapRect, snapRadius);
                cropChanged = true;
                invalidate();
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedHandle == null)
                    return false;
                pressedHandle = null;
                invalidate();
                return true;
        }
        return false;
    }
}
