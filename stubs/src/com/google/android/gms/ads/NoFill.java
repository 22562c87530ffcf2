// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): there is no ad network here,
// so every load ends in onAdFailedToLoad (no fill) and nothing is shown. Not the SDK's code.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

class NoFill {

    /**
     * Tells the listener, on the main thread, that the request was not filled.
     */
    static void report(final AdListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }
}
