// Stand-in for Google Mobile Ads' AdView banner. No ad service is contacted: a load never fills
// and reports ERROR_CODE_NO_FILL to the listener on the main thread, so the app's own fallback
// paths run.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /**
     * Both resume and pause are empty here, while the real banner pauses and resumes its own ad
     * refresh and rendering.
     */
    public void resume() {
    }

    public void pause() {
    }
}
