// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): there is no ad network here,
// so every load ends in onAdFailedToLoad (no fill) and nothing is shown. Not the SDK's code.
package com.google.android.gms.ads;

public class VideoController {

    public boolean hasVideoContent() {
        return false;
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public abstract static class VideoLifecycleCallbacks {

        public void onVideoEnd() {
        }
    }
}
