/*
 * Stand-in for the AerServ SDK, an ad service that is not rebuilt here: an interstitial with a
 * virtual currency reward. A preloaded one is ready at once; shown, it rewards, completes and is
 * dismissed. Shown when not ready, or once killed, it fails. Its config's listener gets each event
 * on the main thread.
 */
package com.aerserv.sdk;

import android.os.Handler;
import android.os.Looper;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AerServInterstitial {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AerServConfig config;
    private final AerServVirtualCurrency reward;
    private boolean ready = false;

    public AerServInterstitial(AerServConfig config) {
        this.config = config;
        reward = new AerServVirtualCurrency("reward", BigDecimal.ONE);
        if (config.preload) {
            ready = true;
            fire(AerServEvent.VC_READY, Collections.<Object>singletonList(reward));
        }
    }

    /**
     * Posts the reward, completion and dismissal at once with no ad on screen, whereas the SDK's
     * interstitial shows an ad and reports these events as it is watched and closed.
     */
    public void show() {
        if (!ready) {
            fire(AerServEvent.AD_FAILED, Arrays.<Object>asList("Ad not ready", 1));
            return;
        }
        ready = false;
        fire(AerServEvent.VC_REWARDED, Collections.<Object>singletonList(reward));
        fire(AerServEvent.AD_COMPLETED, Collections.emptyList());
        fire(AerServEvent.AD_DISMISSED, Collections.emptyList());
    }

    public void kill() {
        ready = false;
    }

    private void fire(final AerServEvent event, final List<Object> args) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (config.listener != null)
                    config.listener.onAerServEvent(event, args);
            }
        });
    }
}
