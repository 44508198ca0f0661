/*
 * Sizes the AdMob fallback banner on the gallery screen by its load result. A failed load
 * collapses it to zero height and logs the error code; a successful load shows it only if the
 * Facebook native ad view already has zero height.
 */
package midetix.com.blureditor;

import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.analytics.HitBuilders;

class GalleryAdListener extends AdListener {
    final VideoGalleryActivity activity;
    GalleryAdListener(VideoGalleryActivity act)
    {
        activity=act;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        activity.findViewById(R.id.adMobAdView).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0));
        ((BlurEditorApplication) activity.getApplication()).getTracker().send(
                new HitBuilders.EventBuilder()
                        .setCategory("ADMOB AD Error")
                        .setAction("Gallery page,fallback ad failed to load:"+errorCode)
                        .build());
    }

    @Override
    public void onAdLoaded() {

        // This height check keeps the banner hidden while the native ad has any height other than
        // 0, so the two are not shown together.
        if(activity.findViewById(R.id.face_book_native_ad).getLayoutParams().height==0) {
            activity.findViewById(R.id.adMobAdView).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }
}
