// Stand-in for the Facebook Audience Network SDK's InterstitialAd. No ad service is contacted: a
// load never fills and reports a "No fill" error to the listener on the main thread, so the app's
// own fallback paths run.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(InterstitialAd.this, new AdError("No fill"));
                }
            }
        });
    }

    public boolean isAdLoaded() {
        // Always false, unlike the SDK once an ad loads.
        return false;
    }

    /**
     * Shows nothing, unlike the SDK.
     */
    public void show() {
    }
}
