package midetix.showcase;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import midetix.anchor.ViewAnchor;
import midetix.shape.CircleShape;

/**
 * Builds one showcase step. The step highlights a rectangle around its target unless setCircular is called.
 */
public class ShowcaseBuilder {

    private final PreviewEvent step;

    public ShowcaseBuilder(Activity activity) {
        step = new PreviewEvent(activity);
    }

    public ShowcaseBuilder setTarget(View target) {
        step.anchor = new ViewAnchor(target);
        return this;
    }

    /**
     * Highlights the given area instead of the view's own: center and bounds are used as given.
     */
    public ShowcaseBuilder setTargetArea(View target, Point center, Rect bounds) {
        step.anchor = new ViewAnchor(target, center, bounds);
        return this;
    }

    public ShowcaseBuilder setNextLabel(String label) {
        step.nextLabel = label;
        return this;
    }

    public ShowcaseBuilder setSkipLabel(String label) {
        step.skipLabel = label;
        return this;
    }

    public ShowcaseBuilder setDismissOnTouch(boolean dismissOnTouch) {
        step.dismissOnTouch = dismissOnTouch;
        return this;
    }

    public ShowcaseBuilder setText(String text) {
        step.text = text;
        return this;
    }

    public ShowcaseBuilder setListener(PreviewListener listener) {
        step.listener = listener;
        return this;
    }

    /**
     * Draws a small arrow between the highlight and the text, pointing at the target.
     */
    public ShowcaseBuilder enableArrow() {
        step.arrow = true;
        return this;
    }

    public ShowcaseBuilder setDelay(int delay) {
        step.delay = delay;
        return this;
    }

    /**
     * Whether the skip label is shown (it is by default, once a skip label is set).
     */
    public ShowcaseBuilder setSkippable(boolean skippable) {
        step.skippable = skippable;
        return this;
    }

    public ShowcaseBuilder setCircular() {
        step.shape = new CircleShape();
        return this;
    }

    public PreviewEvent build() {
        return step;
    }
}
