/*
 * Impression callback for the fourth native ad slot. Each logged impression sends a Facebook ad
 * event, labelled with that slot's placement ID string, to the application's tracker.
 */
package midetix.com.blureditor;

import com.facebook.ads.Ad;
import com.facebook.ads.ImpressionListener;
import com.google.android.gms.analytics.HitBuilders;

class FacebookAd4ImpressionListener implements ImpressionListener {
    final VideoProcessingActivity activity;

    FacebookAd4ImpressionListener(VideoProcessingActivity activity){
        this.activity=activity;
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        // Exceptions from the string lookup or tracker are swallowed so logging cannot break the
        // callback.
        try {
            ((BlurEditorApplication) activity.getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Facebook ad")
                    .setAction(activity.getString(R.string.facebook_ad_video_processing_4_placement_id) + " impression logged.")

                    .build());
        }catch(Exception e){
        }
    }
}
