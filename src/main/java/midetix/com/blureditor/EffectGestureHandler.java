/*
 * Turns scroll gestures on the blur editor screen into changes of two activity fields. Horizontal
 * scrolls step activity.transparency, the effect image's alpha, between 0 and 255. Vertical
 * scrolls step activity.blurIntensity between 0 and 8 and reapply the blur to the background view.
 * After either kind of scroll, the shared percent label is shown, activity.lastGestureTime is
 * stamped and a hider runnable is posted for three seconds later. Taps and swipes are ignored.
 */
package midetix.com.blureditor;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import midetix.com.blureditor.ui.VideoBlurBgImageView;

import java.util.Date;

class EffectGestureHandler implements GestureCallback {
    final BlurAreaSelectionWithEffectsActivity activity;

    EffectGestureHandler(BlurAreaSelectionWithEffectsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTap() {

    }

    @Override
    public void onScrollHorizontal(MotionEvent e, float deltaX) {

        // A transparency of -1 turns horizontal scrolling off entirely: no alpha change, no label
        // and no hider.
        if (activity.transparency != -1) {

            // One step per scroll event whatever the distance. A positive deltaX raises alpha.
            if (activity.transparency < 255 && deltaX > 0) {
                activity.transparency++;
                // setImageAlpha exists from API 16. Older devices fall back to
                // ImageView.setAlpha(int), which takes the same 0 to 255 range.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    ((ImageView) activity.findViewById(R.id.effectImage)).setImageAlpha(activity.transparency);
                } else {

                    ((ImageView) activity.findViewById(R.id.effectImage)).setAlpha(activity.transparency);
                }
            } else if (activity.transparency > 0 && deltaX < 0) {
                activity.transparency--;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ((ImageView) activity.findViewById(R.id.effectImage)).setImageAlpha(activity.transparency);
                } else {

                    ((ImageView) activity.findViewById(R.id.effectImage)).setAlpha(activity.transparency);
                }
            }
            // The label is refreshed even when the value sits at a limit and did not change. For
            // example, 255/255 keeps showing 100 %, and 128 gives 128/255 = 0.502, so 50 %.
            activity.findViewById(R.id.txtProgressPercent).setVisibility(View.VISIBLE);

            ((TextView) activity.findViewById(R.id.txtProgressPercent)).setText(String.format("%d %%", (int) (100f * (activity.transparency / 255f))));
            // lastGestureTime marks the latest gesture. The check in the hider makes hiders posted by
            // earlier gestures do nothing.
            activity.lastGestureTime = (new Date()).getTime();
            // The hider checks for more than 2000 ms since lastGestureTime, while it runs 3000 ms
            // after posting, so only the hider of a gesture with no later gesture hides the label.
            activity.findViewById(R.id.txtProgressPercent).postDelayed(new OpacityLabelHider(this), 3000);
        }
    }

    @Override
    public void onSwipeRight() {

    }

    /**
     * Unlike the horizontal case there is no off value, so the label is shown on every vertical
     * scroll, even one that changes nothing at level 0 or 8.
     */
    @Override
    public void onScrollVertical(MotionEvent e, float deltaY) {

        // A negative deltaY raises the level. The radius passed is 5 per level, so 0 to 40.
        if (activity.blurIntensity < 8 && deltaY < 0) {
            activity.blurIntensity++;
            ((VideoBlurBgImageView) activity.findViewById(R.id.blurBgImageView)).applyBlur(5 * activity.blurIntensity, activity.textureView);

        } else if (deltaY > 0 && activity.blurIntensity > 0) {
            activity.blurIntensity--;
            ((VideoBlurBgImageView) activity.findViewById(R.id.blurBgImageView)).applyBlur(5 * activity.blurIntensity, activity.textureView);

        }

        // The percent is level over 8. For example, level 3 gives 37.5, which is truncated to 37
        // %.
        activity.findViewById(R.id.txtProgressPercent).setVisibility(View.VISIBLE);

        ((TextView) activity.findViewById(R.id.txtProgressPercent)).setText(String.format("%d %%", (int) (100f * (activity.blurIntensity / 8f))));
        activity.lastGestureTime = (new Date()).getTime();
        // Uses the same delayed hiding scheme as the opacity label, through IntensityLabelHider.
        activity.findViewById(R.id.txtProgressPercent).postDelayed(new IntensityLabelHider(this), 3000);

    }


    @Override
    public void onSwipeLeft() {

    }

    @Override
    public void onSwipeDown() {

    }

    @Override
    public void onSwipeUp() {

    }
}
