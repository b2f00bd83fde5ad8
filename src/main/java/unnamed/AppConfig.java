/*
 * Process-wide settings kept in static fields: gesture thresholds, list colours and sizes, ad
 * switches, and two options kept across starts, the song list version and the licensee, stored as
 * Java properties in options.opt. init resets those two and then reads the file; save writes them.
 * Instances hold no state, so any new AppConfig() works on the same statics.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * The app's settings. The options kept across starts (the song list version and the licensee) are
 * in the files dir's options.opt.
 */
public class AppConfig {
    /** Version of the song list bundled in assets/database.txt. */
    public static final int BUNDLED_DB_VERSION = 1;

    public static float swipeThreshold = 150;
    public static float verticalThreshold = 100;
    public static float clickTolerance = 20;
    public static int fixedTabCount = 3;
    public static int currentTab = 0;
    /**
     * Starts at the bundled version; DatabaseDownloadTask raises it after storing a newer list.
     */
    public static int appVersionDB = BUNDLED_DB_VERSION;
    /**
     * Set by SplashScreenActivity once init has run.
     */
    public static boolean initialized = false;
    public static String licensee = "";

    public static boolean bannerEnabled = true;
    public static boolean rewardedVideoEnabled = true;
    public static boolean aerservEnabled = true;
    public static boolean aerservBannerEnabled = false;
    public static boolean extraAdsEnabled = false;

    public static int accentColor;
    public static int listBackgroundColor = Color.WHITE;
    public static int titleColor = Color.BLACK;
    public static int subtitleColor = Color.GRAY;
    public static float titleTextSize = 18;
    public static float subtitleTextSize = 14;
    public static int notificationColor = 0xFFC62828;

    private static File optionsFile(Context context) {
        return new File(context.getFilesDir(), "options.opt");
    }

    /** Reads the options kept from earlier starts. */
    public void init(Context context) {
        // Resetting first means a missing or bad file leaves new-install values. With
        // db_version=abc, parseInt throws before the licensee is read, so appVersionDB stays 1 and
        // licensee stays empty; with no db_version key the default gives 1.
        reset(context);
        Properties options = new Properties();
        try (FileInputStream in = new FileInputStream(optionsFile(context))) {
            options.load(in);
            appVersionDB = Integer.parseInt(options.getProperty("db_version", String.valueOf(BUNDLED_DB_VERSION)));
            licensee = options.getProperty("licensee", "");
        } catch (IOException | NumberFormatException e) {
            Log.i("karatube", "No options kept: " + e);
        }
    }

    /** Keeps the options for the next start. */
    public void release(Context context) {
        save(context);
    }

    public void save(Context context) {
        Properties options = new Properties();
        options.setProperty("db_version", String.valueOf(appVersionDB));
        options.setProperty("licensee", licensee);
        try (FileOutputStream out = new FileOutputStream(optionsFile(context))) {
            // Properties.store rewrites the whole file, escaping the values; the null comment adds
            // no comment line beyond the timestamp.
            options.store(out, null);
        } catch (IOException e) {
            Log.e("karatube", "Can't write the options", e);
        }
    }

    /** Sets the kept options back to those of a new install. */
    public void reset(Context context) {
        appVersionDB = BUNDLED_DB_VERSION;
        licensee = "";
    }

    /** @return The folder of the records made in the player */
    public String getRecordsDir(Context context) {
        // The app's own Music folder on external storage, removed with the app.
        return context.getExternalFilesDir(Environment.DIRECTORY_MUSIC).getPath();
    }
}
