package midetix.com.blureditor;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.analytics.HitBuilders;

/**
 * Listener for the fallback square AdMob ad on the video processing page.
 */
class AdMobFallbackListener extends AdListener {
    final VideoProcessingActivity activity;

    /**
     *
     * @param activity the Activity the ad will be show in.
     */
    AdMobFallbackListener(VideoProcessingActivity activity){
        this.activity=activity;
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        ((BlurEditorApplication)activity.getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("ADMOB AD Error")
                .setAction("Video process page,fallback square ad failed to load:" + errorCode)

                .build());
        // Even when the ad fails, the runnable from createAdScrollRunnable is still posted 5000 ms
        // later, just as in onAdLoaded.
        activity.findViewById(R.id.hsAds).postDelayed(activity.createAdScrollRunnable(), 5000);
    }

    @Override
    public void onAdLoaded() {
        // The AdMob ad counts toward the threshold of 3, so two native ads plus this one are
        // enough.
        activity.loadedNativeAds++;
        // The view is sized with the crop page's width dimension.
        activity.findViewById(R.id.adview).findViewById(R.id.video_process_page_admob_ad_view).getLayoutParams().width=(int) activity.getResources().getDimension(R.dimen.crop_page_admob_ad_view_width);
        activity.findViewById(R.id.hsAds).postDelayed(activity.createAdScrollRunnable(), 5000);
    }
}
