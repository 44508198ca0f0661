/*
 * Runnable that, when run, calls sendFeedbackEmail on the MainActivity given at construction.
 */
package midetix.com.blureditor;

class MainActivityUpdateRunnable implements Runnable {
    final MainActivity activity;
    
    MainActivityUpdateRunnable(MainActivity owner) {
        this.activity = owner;
    }
    
    @Override
    public void run() {
        this.activity.sendFeedbackEmail();
    }
}
