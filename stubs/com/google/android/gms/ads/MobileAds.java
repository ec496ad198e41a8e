// Stand-in for the ad SDK's MobileAds: an ad service is not rebuilt, so initialising does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * Does nothing here, whereas the SDK starts its ad services.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
