/*
 * When run, scrolls MainActivity's svMain scroll view with FOCUS_DOWN, which moves it to the
 * bottom of its content.
 */
package midetix.com.blureditor;

import android.widget.ScrollView;

class ScrollToTopRunnable implements Runnable {
    final MainActivity activity;
    
    ScrollToTopRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ((ScrollView) this.activity.findViewById(R.id.svMain)).fullScroll(ScrollView.FOCUS_DOWN);
    }
}
