/*
 * Runnable that, when run, calls sendLocalizationEmail on the MainActivity given at construction.
 */
package midetix.com.blureditor;

class MainActivityRefreshRunnable implements Runnable {
    final MainActivity activity;
    
    MainActivityRefreshRunnable(MainActivity owner) {
        this.activity = owner;
    }
    
    @Override
    public void run() {
        this.activity.sendLocalizationEmail();
    }
}
