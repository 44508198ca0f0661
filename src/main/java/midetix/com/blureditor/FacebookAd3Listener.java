/*
 * Binds one native ad to the third ad slot and keeps the activity's shared ad counters. On load it
 * widens the slot, fills the supplied text and image views, stores the ad on the application,
 * registers the slot for interaction and logs. On error it collapses the slot and logs. Both paths
 * decrement pendingNativeAds, shared by the four slot listeners, and call loadAdmobFallback when
 * it reaches 0. Successful loads also increment loadedNativeAds, which AdScrollRunnable requires
 * to be at least 3.
 */
package midetix.com.blureditor;

import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.google.android.gms.analytics.HitBuilders;

class FacebookAd3Listener implements AdListener {
    final VideoProcessingActivity activity;
    /**
     * Views inside slot 3 that onAdLoaded fills from the ad.
     */
    final TextView callToActionView;
    final TextView titleView;
    final TextView bodyView;
    final ImageView iconView;
    final ImageView coverImageView;

    FacebookAd3Listener(VideoProcessingActivity activity,TextView callToActionView,TextView titleView,TextView bodyView,ImageView iconView,ImageView coverImageView){
        this.activity=activity;
        this.callToActionView=callToActionView;
        this.titleView=titleView;
        this.bodyView=bodyView;
        this.iconView=iconView;
        this.coverImageView=coverImageView;
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        try {
            // Zero width hides the failed slot, and AdScrollRunnable then falls past it when
            // looking for a nonzero width. The try also guards the tracker call, so the counting
            // below still runs.
            activity.findViewById(R.id.adview).findViewById(R.id.face_book_native_ad_3).getLayoutParams().width=0;
            ((BlurEditorApplication) activity.getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Facebook ad Error")
                    .setAction(activity.getString(R.string.facebook_ad_video_processing_3_placement_id) + " " + adError.getErrorMessage())

                    .build());
        }catch(Exception e){

        }
        // Errors and loads both count down. With three requests pending, the third reply of either
        // kind reaches 0 and starts the fallback.
        activity.pendingNativeAds--;
        if(activity.pendingNativeAds==0){
            //load admob fallback ad
            activity.loadAdmobFallback();
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        try {
            ((BlurEditorApplication) activity.getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Facebook ad action")
                    .setAction(activity.getString(R.string.facebook_ad_video_processing_3_placement_id) + " loaded.")

                    .build());
        }catch(Exception e){

        }
        // getDimension returns pixels as a float, and the cast truncates them for the layout
        // width.
        activity.findViewById(R.id.adview).findViewById(R.id.face_book_native_ad_3).getLayoutParams().width= (int) activity.getResources().getDimension(R.dimen.face_book_rectangle_native_ad_width);
        callToActionView.setText(((NativeAd)ad).getAdCallToAction());
        titleView.setText(((NativeAd)ad).getAdTitle());
        bodyView.setText(((NativeAd)ad).getAdBody());
        // The icon and cover images are fetched asynchronously, so they may show up after the
        // text.
        NativeAd.downloadAndDisplayImage(((NativeAd)ad).getAdIcon(), iconView);
        NativeAd.downloadAndDisplayImage(((NativeAd)ad).getAdCoverImage(),coverImageView);
        ((BlurEditorApplication) activity.getApplication()).setProcessing3Ad(ad);
        ((NativeAd)ad).registerViewForInteraction(activity.findViewById(R.id.face_book_native_ad_3));
        ((BlurEditorApplication) activity.getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Facebook ad action")
                .setAction(activity.getString(R.string.facebook_ad_video_processing_3_placement_id) + " shown.")

                .build());
        // The counters move only after the slot is bound and registered, so the fallback and
        // scroller act on a finished slot.
        activity.pendingNativeAds--;
        activity.loadedNativeAds++;
        if(activity.pendingNativeAds==0){
            //load admob fallback ad
            activity.loadAdmobFallback();
        }
    }

    @Override
    public void onAdClicked(Ad ad) {

    }
}
