/*
 * Places the main-page native ad once the screen has been laid out, sized to the space available.
 * On the first global layout it unregisters itself, replaces any earlier ad view in the llAds
 * container and measures the space in dp. It then picks the largest fixed-height native template
 * that fits and collapses the AdMob banner to zero height. The ad comes from the application's
 * main page placement.
 */
package midetix.com.blureditor;

import android.os.Build;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;

class AdLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final MainActivity activity;

    AdLayoutListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        // Any exception, for example from a missing view or ad, silently stops the remaining
        // steps, and steps already done stay done.
        try {
            // The removal method was renamed in API 16; both branches detach this listener so the
            // work runs only once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                activity.findViewById(R.id.tvHeader).getViewTreeObserver()
                        .removeOnGlobalLayoutListener(this);
            } else {
                activity.findViewById(R.id.tvHeader).getViewTreeObserver()
                        .removeGlobalOnLayoutListener(this);
            }
            ViewGroup detailsAdView = (LinearLayout) activity.findViewById(R.id.llAds);
            // Index 1 holds a previously added ad view, so repeated runs keep a single ad; index 0
            // is left in place.
            if(detailsAdView.getChildCount() > 1) detailsAdView.removeViewAt(1);

            int adviewtop = activity.findViewById(R.id.svMain).getTop();
            int goProviewbottom = activity.findViewById(R.id.llgoPRO).getBottom();
            // Reduces to svMain's top minus header's top, in pixels.
            float screenH = goProviewbottom - activity.findViewById(R.id.header).getTop() - (goProviewbottom - adviewtop);
            // densityDpi / 160 gives pixels per dp: at 480 dpi, 960 px becomes 320 dp, which picks
            // HEIGHT_300.
            float density = activity.getResources().getDisplayMetrics().densityDpi / 160.0F;
            // convert Height to dp
            screenH = screenH / density;
            NativeAdView adView;
            // The thresholds are strictly greater-than, so exactly 400 dp falls to HEIGHT_300.
            if (screenH > 400) {
                adView = NativeAdView.render(activity, (NativeAd) ((BlurEditorApplication) activity.getApplication()).getMainPagePlacement().getAd(), NativeAdView.Type.HEIGHT_400);
            } else if (screenH > 300) {
                adView = NativeAdView.render(activity, (NativeAd) ((BlurEditorApplication) activity.getApplication()).getMainPagePlacement().getAd(), NativeAdView.Type.HEIGHT_300);
            } else if (screenH > 120) {
                adView = NativeAdView.render(activity, (NativeAd) ((BlurEditorApplication)
                        activity.getApplication()).getMainPagePlacement().getAd(), NativeAdView.Type.HEIGHT_120);
            } else {
                adView = NativeAdView.render(activity, (NativeAd) ((BlurEditorApplication)
                        activity.getApplication()).getMainPagePlacement().getAd(), NativeAdView.Type.HEIGHT_100);
            }
            detailsAdView.addView(adView);
            // Zero height hides the AdMob banner while the native ad is shown.
            activity.findViewById(R.id.adMobAdView).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        } catch (Exception e){
            //do nothing
        }
    }
}
