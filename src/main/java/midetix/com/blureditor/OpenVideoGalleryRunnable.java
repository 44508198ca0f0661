/*
 * Runnable for MainActivity that starts the saved-videos gallery when run. It keeps the intent it
 * was given only to check for an extra.
 */
package midetix.com.blureditor;

import android.content.Intent;

import midetix.com.blureditor.util.ShareUtils;

/**
 * Opens VideoGalleryActivity, limited to the export directory. The result returns to MainActivity
 * under request code RequestCodeWatchSavedVideos.
 */
class OpenVideoGalleryRunnable implements Runnable {
    final Intent intent;
    final MainActivity activity;
    
    OpenVideoGalleryRunnable(MainActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        // A fresh explicit intent is built on each run, so no extras from the held intent are
        // passed on to the gallery.
        Intent galleryIntent = new Intent(this.activity, VideoGalleryActivity.class);

        if (this.intent.hasExtra("trimmedVideoPath")) {
            // The extra is a one-element String array holding the export directory.
            galleryIntent.putExtra("showInDirectoryOnly", new String[] { ShareUtils.getExportDirectory(this.activity) });
        } else {
            galleryIntent.putExtra("showInDirectoryOnly", new String[] { ShareUtils.getExportDirectory(this.activity) });
        }

        this.activity.startActivityForResult(galleryIntent, MainActivity.RequestCodeWatchSavedVideos);
    }
}
