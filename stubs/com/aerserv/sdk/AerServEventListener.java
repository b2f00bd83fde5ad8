/*
 * Stand-in for the AerServ SDK, an ad service that is not rebuilt here: the listener of an ad's events.
 */
package com.aerserv.sdk;

import java.util.List;

public interface AerServEventListener {
    void onAerServEvent(AerServEvent event, List<Object> args);
}
