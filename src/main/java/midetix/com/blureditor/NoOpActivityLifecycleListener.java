/*
 * Implements every ActivityLifecycleListener callback with an empty body, so it can stand in
 * wherever a listener is required or be subclassed to override just the events needed.
 */
package midetix.com.blureditor;

public class NoOpActivityLifecycleListener implements ActivityLifecycleListener {
    @Override
    public void onActivityCreated(ActivityLifecycleDispatcher activity) {
        // Do nothing
    }

    @Override
    public void onActivityDestroyed(ActivityLifecycleDispatcher activity) {
        // Do nothing
    }

    @Override
    public void onActivityStarted(ActivityLifecycleDispatcher activity) {
        // Do nothing
    }

    @Override
    public void onActivityStopped(ActivityLifecycleDispatcher activity) {
        // Do nothing
    }
}
