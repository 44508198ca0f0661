// Stand-in for the Facebook Audience Network SDK's NativeAd. No ad service is contacted: a load
// never fills and reports a "No fill" error to the listener on the main thread, so the app's own
// fallback paths run. The content getters have nothing to return.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.EnumSet;

public class NativeAd implements Ad {
    public enum MediaCacheFlag {
        ICON
    }

    // The ad image type; never handed out here, since no ad loads.
    public static class Image {
        public String getUrl() {
            return null;
        }
    }

    private AdListener listener;

    public NativeAd(Context context, String placementId) {
    }

    /**
     * The listener is dropped here, while the real ad keeps it to report impressions.
     */
    public void setImpressionListener(ImpressionListener listener) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(EnumSet<MediaCacheFlag> flags) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(NativeAd.this, new AdError("No fill"));
                }
            }
        });
    }

    public Image getAdIcon() {
        return null;
    }

    public Image getAdCoverImage() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public void registerViewForInteraction(View view) {
    }

    public void unregisterView() {
    }

    /**
     * This leaves the ImageView untouched in this stub, while the real SDK method downloads the
     * image and shows it in that view.
     */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
    }
}
