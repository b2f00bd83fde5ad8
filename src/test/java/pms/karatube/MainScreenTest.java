/*
 * Exercises the main list screen on the started app. It covers the bundled songs and their count,
 * the category tabs and swiping between them, the lists tab overlay, delayed search filtering, the
 * order button, the settings, and the info, share, reset and exit actions. Helpers read the count
 * text and a row's song title, and fake a horizontal swipe across the list.
 */
package pms.karatube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import unnamed.AppConfig;
import unnamed.Song;

public class MainScreenTest extends AppTest {

    private static String count(MainActivity main) {
        return ((TextView) main.findViewById(R.id.textsonginfo)).getText().toString();
    }

    private static String title(MainActivity main, int row) {
        return ((Song) ((ListView) main.findViewById(R.id.listView1)).getItemAtPosition(row)).getTitle();
    }

    private static void swipe(MainActivity main, float fromX, float toX) {
        ListView list = main.findViewById(R.id.listView1);
        // Sends a down and an up event 50 ms apart at the same height; calls differ only in x
        // distance and direction.
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void startShowsTheBundledSongsSortedWithTheirCount() throws Exception {
        MainActivity main = startApp();
        assertTrue(AppConfig.initialized);
        // The bundled list holds 14 songs, sorted by title, so Azzurro is first and Yesterday
        // last.
        assertEquals("14 Songs", count(main));
        assertEquals("Azzurro", title(main, 0));
        assertEquals("Yesterday", title(main, 13));
        // Starting writes database.aes into the files folder, and no dialog shows because the
        // server offers no update.
        assertTrue(new File(main.getFilesDir(), "database.aes").exists());
        assertEquals(null, dialog());
    }

    @Test
    public void categoryTabShowsItsSongsAndSwipesMoveBetweenTabs() throws Exception {
        MainActivity main = startApp();
        TabLayout tabs = main.findViewById(R.id.tabmainmenu);
        // Two fixed tabs come before the category tabs, making seven in all.
        assertEquals(7, tabs.getTabCount());
        assertEquals("Pop", tabs.getTabAt(3).getText());
        tabs.getTabAt(3).select();
        // Tab 3 filters to its category: 3 songs, with Billie Jean first.
        assertEquals("3 Songs", count(main));
        assertEquals("Billie Jean", title(main, 0));

        // A right-to-left swipe moves to the next tab, here from 3 to 4; left-to-right moves back,
        // so two such swipes end on tab 2.
        swipe(main, 300, 50);
        assertEquals(4, tabs.getSelectedTabPosition());
        assertEquals("Bohemian Rhapsody", title(main, 0));
        swipe(main, 50, 300);
        swipe(main, 50, 300);
        assertEquals(2, tabs.getSelectedTabPosition());
        assertEquals("3 Songs", count(main));
        // A 40 px move is too short to count as a swipe.
        swipe(main, 100, 140);
        assertEquals(2, tabs.getSelectedTabPosition());
    }

    @Test
    public void listsTabOpensFavouritesAndHistoryOverTheTabs() throws Exception {
        MainActivity main = startApp();
        ((TabLayout) main.findViewById(R.id.tabmainmenu)).getTabAt(1).select();
        ListView list = main.findViewById(R.id.listView1);
        // Tab 1 lists two folders, Favourites and History.
        assertEquals("2 Songs", count(main));
        assertEquals("Favourites", title(main, 0));

        list.performItemClick(null, 1, 1);
        // Opening a folder shows its name over the tabs and hides the tab strip; the exit button
        // or back restores the strip.
        assertEquals(View.VISIBLE, main.findViewById(R.id.frameMyOverTabs).getVisibility());
        assertEquals("History", ((TextView) main.findViewById(R.id.textMyOverTabs)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.tabmainmenu).getVisibility());
        main.findViewById(R.id.imageButtonExitOverTabs).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tabmainmenu).getVisibility());

        list.performItemClick(null, 0, 0);
        assertEquals("Favourites", ((TextView) main.findViewById(R.id.textMyOverTabs)).getText().toString());
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.frameMyOverTabs).getVisibility());
        assertEquals(null, dialog());
    }

    @Test
    public void searchFiltersAfterItsDelayAndResetClearsIt() throws Exception {
        final MainActivity main = startApp();
        main.findViewById(R.id.fab).performClick();
        EditText search = main.findViewById(R.id.editsearch);
        assertEquals(View.VISIBLE, search.getVisibility());
        shadowOf(main).setCurrentFocus(search);
        // Upper-case input still matches, and the count stays at 14 until the search delay has
        // passed.
        search.setText("QUEEN");
        assertEquals("14 Songs", count(main));
        waitUntil(() -> count(main).equals("2 Songs"));
        assertEquals("2 Songs", count(main));
        search.setText("");
        waitUntil(() -> count(main).equals("14 Songs"));
        assertEquals("14 Songs", count(main));

        search.setText("QUEEN");
        waitUntil(() -> count(main).equals("2 Songs"));
        // Closing the search keeps the filter and shows it as a title until resetfilter clears it.
        main.findViewById(R.id.fab).performClick();
        assertEquals(View.GONE, search.getVisibility());
        assertEquals("QUEEN", ((TextView) main.findViewById(R.id.titlesearch)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutSearch).getVisibility());
        main.resetfilter(null);
        assertEquals("14 Songs", count(main));
    }

    @Test
    public void orderButtonFlipsTheOrder() throws Exception {
        MainActivity main = startApp();
        // The first click reverses the initial ascending title order.
        main.findViewById(R.id.fab_order).performClick();
        assertEquals("Yesterday", title(main, 0));
        main.findViewById(R.id.fab_order).performClick();
        assertEquals("Azzurro", title(main, 0));
    }

    @Test
    public void settingsChangeStyleSizeAndTheCategoriesShown() throws Exception {
        MainActivity main = startApp();
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_settings));
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        // By default the categories "1" to "4" are shown.
        assertEquals(new HashSet<>(Arrays.asList("1", "2", "3", "4")), prefs.getStringSet("categories_shown", null));
        prefs.edit().putString("style_mode", "1").putString("list_size", "2").putBoolean("all_categories_sw", true)
                .putStringSet("categories_shown", new HashSet<>(Arrays.asList("2"))).commit();

        // The screen reads the settings back on resume.
        main.onPause();
        main.onResume();
        assertEquals(ContextCompat.getColor(main, R.color.colorBackList1), AppConfig.listBackgroundColor);
        assertEquals(ContextCompat.getColor(main, R.color.colorTitleList1), AppConfig.titleColor);
        assertEquals(22f, AppConfig.titleTextSize, 0.01);
        ViewGroup strip = (ViewGroup) ((TabLayout) main.findViewById(R.id.tabmainmenu)).getChildAt(0);
        // With only "2" left shown, tab 4 stays visible and its neighbours, tabs 3 and 5, are
        // hidden.
        assertEquals(View.GONE, strip.getChildAt(3).getVisibility());
        assertEquals(View.VISIBLE, strip.getChildAt(4).getVisibility());
        assertEquals(View.GONE, strip.getChildAt(5).getVisibility());

        ((TabLayout) main.findViewById(R.id.tabmainmenu)).getTabAt(2).select();
        // From tab 2 the swipe skips the hidden tab 3 and lands on tab 4.
        swipe(main, 300, 50);
        assertEquals(4, ((TabLayout) main.findViewById(R.id.tabmainmenu)).getSelectedTabPosition());
        assertTrue(Robolectric.setupActivity(SettingsActivity.class).findPreference("categories_shown") != null);
    }

    @Test
    public void infoShareExitAndDeleteCachedData() throws Exception {
        MainActivity main = startApp();
        shadowOf(main).clickMenuItem(R.id.action_info);
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("http://www.appvendor.example", shadowOf(main).getNextStartedActivity().getDataString());

        shadowOf(main).clickMenuItem(R.id.action_shareapp);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=pms.karatube",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // The version is changed first so the test can check that deleting the cached data sets it
        // back to the bundled one.
        AppConfig.appVersionDB = 7;
        // Long-pressing the count offers to delete the cached list and options.
        main.findViewById(R.id.textsonginfo).performLongClick();
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(AppConfig.BUNDLED_DB_VERSION, AppConfig.appVersionDB);
        assertFalse(new File(main.getFilesDir(), "database.aes").exists());
        assertFalse(new File(main.getFilesDir(), "options.opt").exists());

        main.onBackPressed();
        // Refusing the exit dialog keeps the screen open; the close menu item followed by a yes
        // finishes it.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        shadowOf(main).clickMenuItem(R.id.action_closeapp);
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }
}
