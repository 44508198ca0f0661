/*
 * Once the main screen has been laid out, lines up the labels of its buttons with the header text
 * by setting each button's icon padding. It then unregisters itself, so the padding is set after
 * the first layout pass that completes without error.
 */
package midetix.com.blureditor;

import android.os.Build;
import android.view.ViewTreeObserver;
import android.widget.Button;

class AlignButtonsLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final MainActivity activity;
    
    AlignButtonsLayoutListener(MainActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onGlobalLayout() {
        // Padding is the header's left offset minus the width of the button's left icon: with the
        // header at 120 px and a 48 px icon, padding is 72, so icon plus padding span 120. Any
        // exception, such as a button without a left drawable, is swallowed before the listener is
        // removed, so it stays registered and tries again on the next layout pass.
        try {
            // Pad each button's icon so its text lines up with the header's left edge
            int left = this.activity.findViewById(R.id.tvHeader).getLeft();
            ((Button) this.activity.findViewById(R.id.btnFreeStyleBlur)).setCompoundDrawablePadding(left - ((Button) this.activity.findViewById(R.id.btnFreeStyleBlur)).getCompoundDrawables()[0].getIntrinsicWidth());
            ((Button) this.activity.findViewById(R.id.btnInstaNoCropBlur)).setCompoundDrawablePadding(left - ((Button) this.activity.findViewById(R.id.btnInstaNoCropBlur)).getCompoundDrawables()[0].getIntrinsicWidth());
            ((Button) this.activity.findViewById(R.id.btnArtAndFunBlur)).setCompoundDrawablePadding(left - ((Button) this.activity.findViewById(R.id.btnArtAndFunBlur)).getCompoundDrawables()[0].getIntrinsicWidth());
            ((Button) this.activity.findViewById(R.id.btnMyProcessedVideosGallery)).setCompoundDrawablePadding(left - ((Button) this.activity.findViewById(R.id.btnMyProcessedVideosGallery)).getCompoundDrawables()[0].getIntrinsicWidth());
            // This button may be absent from the layout, so it is padded only when findViewById
            // finds it.
            if (this.activity.findViewById(R.id.btnGOPRO) != null) {
                ((Button) this.activity.findViewById(R.id.btnGOPRO)).setCompoundDrawablePadding(left - ((Button) this.activity.findViewById(R.id.btnGOPRO)).getCompoundDrawables()[0].getIntrinsicWidth());
            }

            ((Button) this.activity.findViewById(R.id.btnShareApp)).setCompoundDrawablePadding(left - ((Button) this.activity.findViewById(R.id.btnShareApp)).getCompoundDrawables()[0].getIntrinsicWidth());

            // removeOnGlobalLayoutListener exists from API 16 (Jelly Bean) on; older versions use
            // the deprecated removeGlobalOnLayoutListener. Without removal, the padding would be
            // recomputed on every later layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                this.activity.findViewById(R.id.tvHeader).getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                this.activity.findViewById(R.id.tvHeader).getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        } catch (Exception e) {}
    }
}
