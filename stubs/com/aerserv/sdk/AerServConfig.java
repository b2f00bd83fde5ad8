/*
 * Stand-in for the AerServ SDK, an ad service that is not rebuilt here: an ad's configuration.
 */
package com.aerserv.sdk;

import android.content.Context;

public class AerServConfig {
    AerServEventListener listener;
    boolean preload = false;

    public AerServConfig(Context context, String placementId) {
    }

    public AerServConfig setEventListener(AerServEventListener listener) {
        this.listener = listener;
        return this;
    }

    public AerServConfig setPreload(boolean preload) {
        this.preload = preload;
        return this;
    }
}
