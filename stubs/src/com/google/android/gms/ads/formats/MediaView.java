// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): there is no ad network here,
// so every load ends in onAdFailedToLoad (no fill) and nothing is shown. Not the SDK's code.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.MediaContent;

public class MediaView extends FrameLayout {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaContent(MediaContent mediaContent) {
    }
}
