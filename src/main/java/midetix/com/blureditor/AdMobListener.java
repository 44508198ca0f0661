/*
 * Resizes the AdMob banner view according to the load result: height 0 when loading fails, so it
 * takes no space, and wrap-content when an ad arrives.
 */
package midetix.com.blureditor;

import android.widget.LinearLayout;

class AdMobListener extends com.google.android.gms.ads.AdListener {
    final MainActivity activity;

    AdMobListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // A new LinearLayout.LayoutParams replaces any weight or margins the view had before.
        activity.findViewById(R.id.adMobAdView).setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
    }

    @Override
    public void onAdLoaded() {
        activity.findViewById(R.id.adMobAdView).setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
