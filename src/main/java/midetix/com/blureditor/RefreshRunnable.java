/*
 * Posting this runnable defers the gallery activity's showSecondaryInterstitial call until the
 * runnable runs.
 */
package midetix.com.blureditor;

class RefreshRunnable implements Runnable {
    final VideoGalleryActivity activity;
    RefreshRunnable(VideoGalleryActivity act)
    {
        activity=act;
    }
    @Override
    public void run() {
        activity. showSecondaryInterstitial();
    }
}
