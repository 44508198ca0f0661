/*
 * Sends an analytics event, labelled with the placement id, each time the ad SDK logs an
 * impression for the owning placement. Any failure while sending, such as a missing tracker, is
 * ignored.
 */
package midetix.com.blureditor;

import com.facebook.ads.Ad;
import com.facebook.ads.ImpressionListener;
import com.google.android.gms.analytics.HitBuilders;

class ImpressionLogger implements ImpressionListener {
    final AdCache owner;

    ImpressionLogger(AdCache owner) {
        this.owner = owner;
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        try {
            owner.tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Facebook ad")
                    .setAction(owner.placementId + " impression logged.")
                    .build());
        } catch (Exception e) {
            //ignore
        }
    }
}
