// Stand-in for the StartApp ad SDK, which no registry reached here serves: only the members the app
// calls. It shows no ad and opens no connection; it keeps what it is told in plain fields.
package com.startapp.android.publish.adsCommon;

import android.app.Activity;
import android.os.Bundle;

import com.startapp.android.publish.ads.splash.SplashConfig;

public class StartAppAd {
    public static boolean splashDisabled;
    public static int splashesShown;
    public static SplashConfig splashConfig;
    public static boolean autoInterstitialDisabled;
    public static AutoInterstitialPreferences autoInterstitialPreferences;
    public static int backPresses;

    public static void disableSplash() {
        splashDisabled = true;
    }

    public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config) {
        splashesShown++;
        splashConfig = config;
    }

    public static void disableAutoInterstitial() {
        autoInterstitialDisabled = true;
    }

    public static void setAutoInterstitialPreferences(AutoInterstitialPreferences preferences) {
        autoInterstitialPreferences = preferences;
    }

    public static void onBackPressed(Activity activity) {
        backPresses++;
    }
}
