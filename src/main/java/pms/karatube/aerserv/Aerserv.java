/*
 * Wraps an AerServ interstitial that pays virtual currency. loadInterstitial initialises the SDK
 * and builds the interstitial unless the user is ad-free, showInterstitial plays it, and
 * onAerServEvent reacts to SDK events. Readiness and reward are recorded in AppRepository, and
 * completion reports the unlock outcome to MainActivity. Dismissal reloads with the saved app and
 * placement ids. Every event also shows its description as a long toast.
 */
package pms.karatube.aerserv;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.aerserv.sdk.AerServConfig;
import com.aerserv.sdk.AerServEvent;
import com.aerserv.sdk.AerServEventListener;
import com.aerserv.sdk.AerServInterstitial;
import com.aerserv.sdk.AerServSdk;
import com.aerserv.sdk.AerServVirtualCurrency;

import java.util.List;

import pms.karatube.MainActivity;

import unnamed.AppRepository;

public class Aerserv extends AppCompatActivity implements AerServEventListener {

    Context context;

    private String placementId = "";
    private String appId = "";
    private AerServInterstitial interstitial;


    public Aerserv(Context context) {
        this.context = context;
    }

    public void loadInterstitial(String appId, String placementId) {

        // For ad-free users nothing is stored or built, so the ids and interstitial keep their
        // earlier values; showInterstitial relies on an interstitial having been built here.
        if (!AppRepository.getInstance().isAdFree()) {
            this.placementId = placementId;
            this.appId = appId;

            AerServSdk.init(context, appId);

            // setPreload(true) asks the SDK to fetch the ad before showInterstitial is called, and
            // setEventListener routes its events to this object.
            AerServConfig config = new AerServConfig(context, placementId)
                    .setEventListener(this).setPreload(true);
            // Any earlier interstitial is killed before it is replaced, so only the newest one
            // stays alive and sends events.
            if (interstitial != null)
                interstitial.kill();
            interstitial = new AerServInterstitial(config);
        }
    }

    public void showInterstitial() {
        interstitial.show();
    }

    public void reloadInterstitial() {
        loadInterstitial(appId, placementId);
    }


    // ------------------------------------

    @Override
    public void onAerServEvent(final AerServEvent event, final List<Object> args) {
        // Event handling is passed to runOnUiThread so that the toast and the MainActivity calls
        // run on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg;
                switch (event) {
                    case VC_READY:
                        // The first argument is read as an AerServVirtualCurrency; its fields only
                        // feed the toast, while the AppRepository flag is what other code reads.
                        AerServVirtualCurrency vc = (AerServVirtualCurrency) args.get(0);
                        msg = "Virtual Currency PLC has loaded: name=" +
                                vc.getName() + ", amount=" + vc.getAmount().toString()
                                + ", buyerName=" + vc.getBuyerName() + ", buyerPrice=" + vc.getBuyerPrice();
                        AppRepository.getInstance().setAdLoaded(true);
                        break;
                    case VC_REWARDED:
                        AerServVirtualCurrency vc2 = (AerServVirtualCurrency) args.get(0);
                        msg = "Virtual Currency PLC has rewarded: name=" +
                                vc2.getName() + ", amount=" + vc2.getAmount().toString()
                                + ", buyerName=" + vc2.getBuyerName() + ", buyerPrice=" + vc2.getBuyerPrice();
                        AppRepository.getInstance().setRewardGranted(true);
                        break;

                    case AD_COMPLETED:
                        if (context instanceof MainActivity) {
                            // Completion reports success only if VC_REWARDED has set the reward
                            // flag; otherwise it reports failure. Unlike dismissal, completion
                            // does not trigger a reload.
                            if (AppRepository.getInstance().isRewardGranted()) {
                                ((MainActivity) context).showFavouriteUnlockResult(true);
                            } else {
                                ((MainActivity) context).showFavouriteUnlockResult(false);
                            }
                        }
                        msg = "COMPLETED";
                        break;
                    case AD_DISMISSED:
                        msg = "DISMISSED";
                        AppRepository.getInstance().setAdLoaded(false);
                        reloadInterstitial();
                        break;

                    case AD_FAILED:
                        // Failure arguments come in two shapes. With two or more, index 0 is the
                        // reason and index 1 the code, so reason "timeout" with code 3 gives "Ad
                        // failed with code=3, reason=timeout". With one, its toString is shown.
                        if (args.size() > 1) {
                            Integer failureCode = (Integer) args.get(1);
                            String reason = (String) args.get(0);
                            msg = "Ad failed with code=" + failureCode + ", reason=" + reason;
                        } else {
                            msg = "Ad Failed with message: " + args.get(0).toString();
                        }
                        break;

                    default:
                        msg = event.toString() + " event fired with args: " + args.toString();
                }

                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
    }
}
