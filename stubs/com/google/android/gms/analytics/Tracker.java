// Stand-in for Google Analytics' Tracker: nothing is sent anywhere; hits are only written to the
// log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private String screenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.d("Tracker", screenName + " " + hit);
    }

    /**
     * This is ignored here, while the real tracker installs a handler that reports uncaught
     * exceptions.
     */
    public void enableExceptionReporting(boolean enable) {
    }

    public void setAppVersion(String version) {
    }
}
