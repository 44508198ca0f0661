/*
 * Activity base class that passes its create, destroy, start and stop callbacks on to a list of
 * ActivityLifecycleListener objects. Each callback lets the platform handle the event through
 * super first, then notifies every listener in list order.
 */
package midetix.com.blureditor;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

public class ActivityLifecycleDispatcher extends Activity {
    /**
     * Listeners are called in insertion order; when the list is empty, each callback only runs the
     * superclass step.
     */
    private final ArrayList<ActivityLifecycleListener> listeners = new ArrayList<ActivityLifecycleListener>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (ActivityLifecycleListener listener : listeners) {
            listener.onActivityCreated(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Listeners are notified after super here as well, so they see the activity once the
        // platform has already torn it down.
        super.onDestroy();
        for (ActivityLifecycleListener listener : listeners) {
            listener.onActivityDestroyed(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (ActivityLifecycleListener listener : listeners) {
            listener.onActivityStarted(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (ActivityLifecycleListener listener : listeners) {
            listener.onActivityStopped(this);
        }
    }
}
