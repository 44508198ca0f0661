/*
 * Handles a native ad's load result for its AdCache. On success it logs to analytics, decrements
 * the pending-load counter and, if memory allows, starts the icon download, whose task finishes
 * the load. On error it records the AdError and clears loading.
 */
package midetix.com.blureditor;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.google.android.gms.analytics.HitBuilders;

class NativeAdListener implements AdListener {
    final AdCache owner;

    NativeAdListener(AdCache owner) {
        this.owner = owner;
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onAdLoaded(Ad ad) {
        try {
            owner.tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Facebook ad action")
                    .setAction(owner.placementId + " loaded.")
                    .build());
        } catch (Exception e) {}
        if(BlurEditorApplication.pendingAdLoads > 0) BlurEditorApplication.pendingAdLoads--;
        // When the download runs, loaded, ad and loadTime are set by ImageDownloadTask once the
        // images finish, not here.
        if(((BlurEditorApplication)owner.context).hasFreeMemory()) {
            try {
                String iconUrl = ((NativeAd)ad).getAdIcon().getUrl();
                new ImageDownloadTask(owner,1, ad).execute(iconUrl);
            } catch (Exception e) {
                e.printStackTrace();
                // Kept without images, as when memory is short, and a later loadAd may request again.
                owner.ad = ad;
                owner.loading = false;
            }
        }
        else {
            // No images are fetched, and loaded and loadTime are left unchanged, so getAd returns
            // this ad only while an earlier loadTime is under an hour old.
            owner.ad = ad;
        }
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        owner.error = adError;
        // Clearing loading lets the next loadAd, after the 15 s gap, try again.
        owner.loading = false;
        try {
            owner.tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Facebook ad Error")
                    .setAction(owner.placementId + " " + adError.getErrorMessage())
                    .build());
        } catch (Exception e) {}
        if(BlurEditorApplication.pendingAdLoads > 0) BlurEditorApplication.pendingAdLoads--;
    }
}
