package midetix.showcase;

/**
 * Settings shared by all steps of a ShowcaseSequence.
 */
public class IntroConfig {

    /**
     * Milliseconds to wait before each step that sets no delay of its own.
     */
    int delay;

    public void setDelay(int delay) {
        this.delay = delay;
    }
}
