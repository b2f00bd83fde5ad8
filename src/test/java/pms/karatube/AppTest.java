/*
 * Base class of the app tests. Before each test it clears the AppRepository singleton and the
 * static AppConfig state, then starts an AppServer that Ion's secure requests are routed to; after
 * each test it stops the server. Helpers start the app, run the main looper until a condition
 * holds, and find and press the showing alert dialog.
 */
package pms.karatube;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.koushikdutta.ion.Ion;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import appserver.AppServer;
import unnamed.AppConfig;
import unnamed.AppRepository;

/**
 * Runs the app as the README's start does: the stand-in app server (serving the bundled list, no
 * update) as the network, then the launcher and the list screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected AppServer server;

    @Before
    public void resetApp() throws Exception {
        // The singleton field is nulled by reflection so each test builds a fresh repository
        // instead of inheriting the previous test's.
        Field instance = AppRepository.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppConfig.currentTab = 0;
        AppConfig.initialized = false;
        // Serves the bundled list file, with 1017 as the app version and 1 as the database
        // version.
        server = serve(new File("src/main/assets/database.txt"), 1017, 1);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the stand-in app server and points the app's HTTP requests at it. */
    protected static AppServer serve(File database, int appVersion, int databaseVersion) throws Exception {
        AppServer appServer = new AppServer(database, appVersion, databaseVersion);
        Ion.getDefault(RuntimeEnvironment.getApplication()).configure().proxySecure("127.0.0.1", appServer.getPort());
        return appServer;
    }

    /** Opens the launcher and the list screen it starts, and waits for the update check. */
    protected static MainActivity startApp() throws Exception {
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        // The main screen is built from the intent the splash screen started, as in a real launch.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        final Field checked = MainActivity.class.getDeclaredField("updateChecked");
        checked.setAccessible(true);
        waitUntil(() -> {
            try {
                // The private updateChecked flag is read by reflection; a showing dialog also ends
                // the wait.
                return checked.getBoolean(main) || dialog() != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        return main;
    }

    /** Runs the main looper, with real time passing for the app's threads, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 200 rounds of 25 ms, about 5 seconds. On timeout it returns without
        // failing, so callers assert afterwards.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle runs work posted after the condition turned true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button of the dialog that shows. */
    protected static void press(int button) {
        dialog().getButton(button).performClick();
        // Idling runs the work the click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** @return The latest dialog if it is showing */
    protected static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when the latest dialog is not an AlertDialog or is no longer showing, and
        // press then throws.
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }
}
