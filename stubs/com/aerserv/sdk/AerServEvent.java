/*
 * Stand-in for the AerServ SDK, an ad service that is not rebuilt here: the events of an ad.
 */
package com.aerserv.sdk;

public enum AerServEvent {
    VC_READY, VC_REWARDED, AD_COMPLETED, AD_DISMISSED, AD_FAILED
}
