// Stand-in for AdMob's MobileAds (not served by any registry here): ads are a service, so nothing starts.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Empty here; AdMob starts its SDK.
     */
    public static void initialize(Context context, String appId) {
    }
}
