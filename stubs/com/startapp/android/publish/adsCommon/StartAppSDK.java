// Stand-in for the StartApp ad SDK (not served by any registry here): nothing starts.
package com.startapp.android.publish.adsCommon;

import android.app.Activity;

public class StartAppSDK {
    /**
     * Empty here; StartApp starts its SDK.
     */
    public static void init(Activity activity, String accountId, String appId) {
    }
}
