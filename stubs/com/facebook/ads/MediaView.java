// Stand-in for the Facebook Audience Network SDK's MediaView: an empty view, as no ad media exists.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoplay(boolean autoplay) {
    }

    /**
     * Ignored; the SDK renders the ad's media.
     */
    public void setNativeAd(NativeAd nativeAd) {
    }
}
