/*
 * Stand-in for the AerServ SDK, an ad service that is not rebuilt here: the banner, which the app
 * never shows (AppConfig.aerservBannerEnabled is off).
 */
package com.aerserv.sdk;

public class AerServBanner {
    public void play() {
    }

    public void pause() {
    }

    public void kill() {
    }
}
