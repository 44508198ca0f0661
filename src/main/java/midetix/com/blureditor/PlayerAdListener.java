/*
 * Sizes the AdMob banner on the video player screen by its load result. A failed load logs the
 * error code and collapses the view to zero height; a successful load gives it wrap-content
 * height. Unlike the gallery version, a successful load does not check the native ad first.
 */
package midetix.com.blureditor;

import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.analytics.HitBuilders;

class PlayerAdListener extends AdListener {
    final VideoPlayerActivity activity;
    PlayerAdListener(VideoPlayerActivity act)
    {
        activity=act;

    }

    /**
     * Only defers to the base class.
     */
    @Override
    public void onAdClosed() {
        super.onAdClosed();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {

        ((BlurEditorApplication) activity.getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("ADMOB AD Error")
                .setAction("Video player page,fallback facebook-ad failed to load:"+errorCode)
                .build());
        activity.findViewById(R.id.adMobAdView).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0));
    }

    @Override

    public void onAdLoaded() {

        activity.findViewById(R.id.adMobAdView).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout
                .LayoutParams.WRAP_CONTENT));
    }
}
