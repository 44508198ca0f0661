package midetix.showcase;

/**
 * Receives the events of one showcase step.
 */
public interface PreviewListener {

    /**
     * The sequence ended on this step: it was skipped, or it was the last step and was dismissed.
     */
    void onComplete();

    /**
     * The step is now on screen.
     */
    void onShown(PreviewEvent previewEvent);

    /**
     * The step was dismissed and the sequence moves on to the next step.
     */
    void onDismissed(PreviewEvent previewEvent);
}
