package midetix.showcase;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * Shows its steps one after another over the activity. Once the sequence has been finished or
 * skipped, it is recorded under its id (preferences "showcase") and never shown again.
 */
public class ShowcaseSequence {

    private final Activity activity;
    private final String sequenceId;
    private final SharedPreferences prefs;
    private final ArrayList<PreviewEvent> steps = new ArrayList<>();
    private IntroConfig config = new IntroConfig();
    private int current = -1;

    public ShowcaseSequence(Activity activity, String sequenceId) {
        this.activity = activity;
        this.sequenceId = sequenceId;
        this.prefs = activity.getSharedPreferences("showcase", Context.MODE_PRIVATE);
    }

    public void setConfig(IntroConfig config) {
        this.config = config;
    }

    public void addShowcase(PreviewEvent step) {
        step.sequence = this;
        steps.add(step);
    }

    public void start() {
        if (!prefs.getBoolean(sequenceId, false)) {
            showNext();
        }
    }

    private void showNext() {
        current++;
        final PreviewEvent step = steps.get(current);
        int delay = step.delay > 0 ? step.delay : config.delay;
        activity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                step.show(activity);
            }
        }, delay);
    }

    /**
     * Next pressed or step touched: go on to the next step, or end the sequence after the last one.
     */
    void dismiss(PreviewEvent step) {
        if (current < steps.size() - 1) {
            step.hide();
            step.listener.onDismissed(step);
            showNext();
        } else {
            skip(step);
        }
    }

    /**
     * Ends the whole sequence on the given step.
     */
    void skip(PreviewEvent step) {
        step.hide();
        prefs.edit().putBoolean(sequenceId, true).apply();
        step.listener.onComplete();
    }
}
