/*
 * Checks the ad behaviour of the running app through the AppTest setup. It covers the banner
 * moving the two floating buttons, the rewarded video unlocking favourites, the retry after an
 * unrewarded close, the toasts of the action_aerserv menu item, the screen with ads switched off,
 * and the ten-second restart of ads. The tests drive the main looper by hand, so delayed work runs
 * only when they idle it.
 */
package pms.karatube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import pms.karatube.admob.AdVideoRewarded;
import unnamed.AppConfig;
import unnamed.AppRepository;
import unnamed.FavouritesStore;

public class AdsTest extends AppTest {

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static ShadowLooper looper() {
        return shadowOf(Looper.getMainLooper());
    }

    @Test
    public void loadedBannerMovesBothButtonsUp() throws Exception {
        MainActivity main = startApp();
        float y = main.getResources().getDimension(R.dimen.fab_trans_Y);
        // With a banner loaded, both buttons sit at the fab_trans_Y offset; with ads switched off,
        // a later test expects 0.
        assertEquals(y, main.findViewById(R.id.fab).getTranslationY(), 0);
        assertEquals(y, main.findViewById(R.id.fab_order).getTranslationY(), 0);
    }

    @Test
    public void watchingTheVideoUnlocksFavourites() throws Exception {
        MainActivity main = startApp();
        CheckBox favourite = ((ListView) main.findViewById(R.id.listView1)).getChildAt(0).findViewById(R.id.song_favourite);
        // No reward has been granted yet, so the click shows the unlock offer instead of keeping a
        // favourite.
        favourite.performClick();
        assertEquals(main.getString(R.string.unlock_fav), text(dialog(), R.id.alertTitle));

        press(AlertDialog.BUTTON_POSITIVE);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        String prize = main.getString(R.string.video_prize);
        // Two prize dialogs are shown, the second-to-last and the latest, and both carry the
        // video_prize title.
        assertEquals(prize, text(shown.get(shown.size() - 2), R.id.alertTitle));
        assertEquals(prize, text(dialog(), R.id.alertTitle));
        assertTrue(AppRepository.getInstance().isRewardGranted());
        // Now that the reward is granted, the click is stored, which a fresh FavouritesStore
        // loaded from disk confirms.
        favourite.performClick();
        FavouritesStore kept = new FavouritesStore();
        kept.load(main);
        assertEquals(1, kept.getSongs().size());
    }

    @Test
    public void unrewardedCloseWarnsAndReloadsTheVideo() throws Exception {
        MainActivity main = startApp();
        new AdVideoRewarded(main).onRewardedVideoAdClosed();
        assertEquals(main.getString(R.string.video_favinfo3), text(dialog(), android.R.id.message));
        // The video reload is posted to the main looper, so the ad stays inactive until the looper
        // runs.
        assertFalse(AppRepository.getInstance().isAdActive());
        looper().idle();
        assertTrue(AppRepository.getInstance().isAdActive());
    }

    @Test
    public void aerservMenuToastsEachEventAndAFailure() throws Exception {
        MainActivity main = startApp();
        // The menu item is clicked twice. The event toasts and a failure toast are all expected,
        // and the last toast is the loaded event.
        shadowOf(main).clickMenuItem(R.id.action_aerserv);
        shadowOf(main).clickMenuItem(R.id.action_aerserv);
        looper().idle();
        // Template of the currency toast, filled with the event word.
        String vc = "Virtual Currency PLC has %s: name=reward, amount=1, buyerName=stand-in, buyerPrice=0";
        assertTrue(ShadowToast.showedToast(String.format(vc, "rewarded")));
        assertTrue(ShadowToast.showedToast("COMPLETED"));
        assertTrue(ShadowToast.showedToast("DISMISSED"));
        assertTrue(ShadowToast.showedToast("Ad failed with code=1, reason=Ad not ready"));
        assertEquals(String.format(vc, "loaded"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theScreenAndItsMenuWorkWithAdsSwitchedOff() throws Exception {
        // AppConfig flags are static and outlive the test, so the finally block restores them for
        // later tests.
        AppConfig.bannerEnabled = AppConfig.aerservEnabled = false;
        try {
            MainActivity main = startApp();
            shadowOf(main).clickMenuItem(R.id.action_aerserv);
            assertEquals(0, main.findViewById(R.id.fab).getTranslationY(), 0);
        } finally {
            AppConfig.bannerEnabled = AppConfig.aerservEnabled = true;
        }
    }

    @Test
    public void adsStartAgainEveryTenSecondsWhileNoneIsActive() throws Exception {
        startApp();
        int toasts = ShadowToast.shownToastCount();
        // While an ad is loaded, the ten-second tick shows nothing new.
        looper().idleFor(Duration.ofSeconds(10));
        assertEquals(toasts, ShadowToast.shownToastCount());
        // Marking no ad as loaded lets the next tick start one, which adds exactly one toast.
        AppRepository.getInstance().setAdLoaded(false);
        looper().idleFor(Duration.ofSeconds(10));
        assertTrue(AppRepository.getInstance().isAdActive());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }
}
