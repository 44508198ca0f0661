/*
 * Records the result of an interstitial load on its AdCache and reports it to analytics. A
 * successful load stores the ad with a fresh loadTime, and an error stores the AdError. Both
 * outcomes decrement the application's pendingAdLoads counter, which this code never takes below
 * zero.
 */
package midetix.com.blureditor;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.analytics.HitBuilders;

import java.util.Date;

class InterstitialListener implements InterstitialAdListener{
    final AdCache owner;

    InterstitialListener(AdCache owner) {
        this.owner = owner;
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onAdLoaded(Ad ad) {
        owner.loaded = true;
        owner.ad = ad;
        // Starts the hour during which getAd returns this ad, and the 15-second gap before a
        // reload is allowed.
        owner.loadTime = (new Date()).getTime();
        try {
            owner.tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Facebook ad action")
                    .setAction(owner.placementId + " loaded.")
                    .build());
        } catch (Exception e) {}

        if(BlurEditorApplication.pendingAdLoads > 0) BlurEditorApplication.pendingAdLoads--;
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // The ad field is not cleared, so an earlier ad stays available until it expires.
        owner.error = adError;
        try {
            owner.tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Facebook ad Error")
                    .setAction(owner.placementId + " " + adError.getErrorMessage())
                    .build());
        } catch (Exception e) {}
        if(BlurEditorApplication.pendingAdLoads > 0) BlurEditorApplication.pendingAdLoads--;
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
    }
}
