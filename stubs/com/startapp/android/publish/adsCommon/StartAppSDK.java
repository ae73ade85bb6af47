// Stand-in for the StartApp ad SDK, which no registry reached here serves: only the members the app
// calls. It shows no ad and opens no connection; it keeps what it is told in plain fields.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {
    public static String appId;
    public static boolean returnAds;
    public static String consentType;
    public static long consentTimestamp;
    public static Boolean consentGiven;

    public static void init(Context context, String appId, boolean returnAds) {
        StartAppSDK.appId = appId;
        StartAppSDK.returnAds = returnAds;
    }

    public static void setUserConsent(Context context, String consentType, long timestamp, boolean enabled) {
        StartAppSDK.consentType = consentType;
        consentTimestamp = timestamp;
        consentGiven = enabled;
    }
}
