/*
 * Stand-in for the AerServ SDK, an ad service that is not rebuilt here: the SDK's entry point.
 */
package com.aerserv.sdk;

import android.content.Context;

public class AerServSdk {
    /**
     * The body is empty here, so nothing is set up, unlike the SDK's init, which initializes the
     * SDK for the app id.
     */
    public static void init(Context context, String appId) {
    }
}
