// Stand-in for the StartApp ad SDK (see StartAppAd): keeps the spacing it is given.
package com.startapp.android.publish.adsCommon;

public class AutoInterstitialPreferences {
    public int secondsBetweenAds;

    public AutoInterstitialPreferences setSecondsBetweenAds(int seconds) {
        secondsBetweenAds = seconds;
        return this;
    }
}
