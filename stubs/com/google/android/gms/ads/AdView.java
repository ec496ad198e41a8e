// Stand-in for the ad SDK's AdView: an empty banner area that the layout colours. An ad service
// is not rebuilt, so loading a request shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty here, whereas the SDK's loadAd fetches and shows an ad.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
