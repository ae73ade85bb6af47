// Stand-in for the StartApp ad SDK (see StartAppAd): keeps the theme it is given.
package com.startapp.android.publish.ads.splash;

public class SplashConfig {
    public enum Theme { SKY }

    public Theme theme;

    public SplashConfig setTheme(Theme theme) {
        this.theme = theme;
        return this;
    }
}
