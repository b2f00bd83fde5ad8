/*
 * Builds a local AppServer from system properties, routes Ion's HTTPS through its proxy port, and
 * then launches as Android would: the splash activity first, then the main activity from the
 * intent the splash started. Downloads finish on other threads and post back to the main looper.
 * So the run pumps that looper for about two seconds before it reads the toolbar, tabs, song count
 * line, first songs and any open dialog, and finally draws the window into a PNG.
 */
package pms.karatube;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import appserver.AppServer;
import unnamed.Song;

/**
 * Starts the app as Android does, with Robolectric as the host and the stand-in app server as its
 * network: the application, then the launcher and the screen it opens. Prints what the screen shows
 * and writes target/start-screen.png. Not a test: run it with mvn test -Dtest=StartApp.
 * -Dserver.database=FILE -Dserver.dbVersion=N -Dserver.appVersion=N set what the server serves.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Unset properties fall back to the bundled song list, app version 1017 and list version
        // 1.
        AppServer server = new AppServer(new File(System.getProperty("server.database", "src/main/assets/database.txt")),
                Integer.getInteger("server.appVersion", 1017), Integer.getInteger("server.dbVersion", 1));
        // getPort gives the proxy's port, not the HTTPS server's; the proxy tunnels each CONNECT
        // to the HTTPS server.
        Ion.getDefault(RuntimeEnvironment.getApplication()).configure().proxySecure("127.0.0.1", server.getPort());

        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // idle runs what has been posted so far, and the sleep gives network threads time to post
        // more. 40 rounds of 50 ms wait at least 2 s.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        System.out.println("Title: " + ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        TabLayout tabs = main.findViewById(R.id.tabmainmenu);
        StringBuilder tabNames = new StringBuilder();
        // The selected tab is bracketed, so three tabs with the second selected print as A [B] C.
        for (int i = 0; i < tabs.getTabCount(); i++)
            tabNames.append(i == tabs.getSelectedTabPosition() ? " [" + tabs.getTabAt(i).getText() + "]" : " " + tabs.getTabAt(i).getText());
        System.out.println("Tabs:" + tabNames);
        System.out.println(((TextView) main.findViewById(R.id.textsonginfo)).getText());
        ListView list = main.findViewById(R.id.listView1);
        for (int i = 0; i < Math.min(8, list.getCount()); i++) {
            Song song = (Song) list.getItemAtPosition(i);
            System.out.println("  " + song.getTitle() + " - " + song.getArtist());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
            System.out.println("Dialog: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());

        View screen = main.getWindow().getDecorView();
        // NATIVE graphics mode lets draw render real pixels into this bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-screen.png");
        server.stop();
    }
}
