/*
 * Callbacks for the four lifecycle events that ActivityLifecycleDispatcher forwards, each
 * receiving the dispatching activity.
 */
package midetix.com.blureditor;

public interface ActivityLifecycleListener {
    void onActivityCreated(ActivityLifecycleDispatcher activity);
    void onActivityDestroyed(ActivityLifecycleDispatcher activity);
    void onActivityStarted(ActivityLifecycleDispatcher activity);
    void onActivityStopped(ActivityLifecycleDispatcher activity);
}
