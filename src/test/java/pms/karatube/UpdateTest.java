/*
 * Robolectric tests of how the app updates its song list from the server and how it copes when
 * that fails. Each test replaces AppTest's server, or points Ion's proxy at its own AppServer,
 * before startApp(), because the version check runs as the app starts. AppConfig's static fields
 * carry the list version and the start-up flag between activities, and the tests set them by hand
 * to act out a fresh process.
 */
package pms.karatube;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import appserver.AppServer;
import unnamed.AppConfig;

public class UpdateTest extends AppTest {

    private static String count(MainActivity main) {
        return ((TextView) main.findViewById(R.id.textsonginfo)).getText().toString();
    }

    private static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void newerListOnTheServerReplacesTheBundledOneAndIsKept() throws Exception {
        server.stop();
        File served = new File(RuntimeEnvironment.getApplication().getCacheDir(), "served.txt");
        // Four lines of list, of which the test expects three to count as songs.
        Files.write(served.toPath(), "id1|Zombie|The Cranberries|1\nid2|Africa|Toto|2\nabc123|Some Title|Some Artist|pop\nid3|Vogue|Madonna|1\n".getBytes());
        server = serve(served, 1017, 2);
        final MainActivity main = startApp();
        waitUntil(() -> count(main).equals("3 Songs"));
        assertEquals("3 Songs", count(main));
        // The downloaded list is kept byte for byte as database.aes.
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(new File(main.getFilesDir(), "database.aes").toPath()));

        // This sets the version back to the bundled one, as in a fresh process. The restart must
        // read version 2 back from what was kept and show no dialog.
        AppConfig.appVersionDB = AppConfig.BUNDLED_DB_VERSION;
        MainActivity restarted = startApp();
        assertEquals(2, AppConfig.appVersionDB);
        assertEquals("3 Songs", count(restarted));
        assertNull(dialog());
        shadowOf(restarted).clickMenuItem(R.id.action_updatelist);
        waitUntil(() -> dialog() != null);
        assertEquals("The song list is up to date.", message());
    }

    @Test
    public void playingNeedsTheLauncherFirstAndShowsTheUpgradeNoticeForANewerApp() throws Exception {
        server.stop();
        server = serve(new File("src/main/assets/database.txt"), 1018, 1);
        MainActivity main = startApp();
        // With initialized false, a tapped song sends the user to SplashScreenActivity. With it
        // true, the newer app version on the server blocks playing with the upgrade notice, whose
        // neutral button opens the store page and finishes main.
        AppConfig.initialized = false;
        ((ListView) main.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        AppConfig.initialized = true;
        ((ListView) main.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.error_upgrade), message());
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("market://details?id=pms.karatube", shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void unreadableAnswerFailedDownloadOrNoServerLeaveTheListAsItWas() throws Exception {
        // An array, so the handler reads whichever answer was set last. The first answer lacks the
        // 32-hex-digit checksum that AppServer's version answer starts with; the second has one,
        // so the app goes on to download.
        final String[] answer = {"1017|00002"};
        final AtomicInteger downloads = new AtomicInteger();
        AppServer broken = new AppServer(exchange -> {
            boolean versions = exchange.getRequestURI().getPath().endsWith(".php");
            if (!versions)
                downloads.incrementAndGet();
            // Length 0 makes the body chunked. Every path other than the version file, which means
            // the list download, gets 404.
            exchange.sendResponseHeaders(versions ? 200 : 404, 0);
            exchange.getResponseBody().write(versions ? answer[0].getBytes() : "missing".getBytes());
            exchange.close();
        });
        Ion.getDefault(RuntimeEnvironment.getApplication()).configure().proxySecure("127.0.0.1", broken.getPort());
        MainActivity main = startApp();
        assertEquals(main.getString(R.string.error_internet), message());
        press(AlertDialog.BUTTON_NEUTRAL);

        byte[] bundled = Files.readAllBytes(new File(main.getFilesDir(), "database.aes").toPath());
        answer[0] = "0123456789abcdef0123456789abcdef1017|00002";
        shadowOf(main).clickMenuItem(R.id.action_updatelist);
        waitUntil(() -> downloads.get() > 0);
        CountDownLatch downloadDone = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs its tasks one at a time in order, so this countdown runs only after
        // the tasks queued ahead of it.
        AsyncTask.SERIAL_EXECUTOR.execute(downloadDone::countDown);
        waitUntil(() -> downloadDone.getCount() == 0);
        assertEquals(0, downloadDone.getCount());
        // The failed download leaves the file, the version and the 14-song list as they were, and
        // shows no dialog.
        assertArrayEquals(bundled, Files.readAllBytes(new File(main.getFilesDir(), "database.aes").toPath()));
        assertEquals(AppConfig.BUNDLED_DB_VERSION, AppConfig.appVersionDB);
        assertEquals("14 Songs", count(main));
        assertNull(dialog());

        broken.stop();
        shadowOf(main).clickMenuItem(R.id.action_updatelist);
        waitUntil(() -> dialog() != null);
        assertEquals(main.getString(R.string.error_internet), message());
    }
}
