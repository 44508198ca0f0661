// Stand-in for the Facebook Audience Network SDK's NativeAdView: render gives an empty view, as no
// ad content exists.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    public enum Type {
        HEIGHT_100, HEIGHT_120, HEIGHT_300, HEIGHT_400
    }

    NativeAdView(Context context) {
        super(context);
    }

    /**
     * This ignores nativeAd and type, which the real method uses to lay out the ad's content at
     * the chosen height.
     */
    public static NativeAdView render(Context context, NativeAd nativeAd, Type type) {
        return new NativeAdView(context);
    }
}
