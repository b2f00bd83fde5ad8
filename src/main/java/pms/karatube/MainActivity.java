/*
 * Shows the main song list screen and keeps it in step with the user's choices. On creation it
 * copies a bundled database asset into private storage if needed, loads it into songDatabase and
 * the favourites, history and records stores, then builds the category tabs and shows the full
 * list. Every list view swaps in a new songAdapter, sets one of the exclusive view flags in the
 * AppRepository singleton, and must call fillListViewCustom so the ListView uses that adapter.
 * Swipes, tab taps and search all funnel into selectCategory or the adapter filter. A remote
 * version check may trigger a database download, and a count-down timer keeps retrying ad loading
 * while the activity is started.
 */
package pms.karatube;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aerserv.sdk.AerServBanner;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import pms.karatube.admob.AdVideoRewarded;
import pms.karatube.aerserv.Aerserv;
import pms.karatube.gui.MainApplication;
import pms.karatube.gui.YouTubePlayerActivity;
import pms.karatube.model.Playlist;

import android.support.v4.content.ContextCompat;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import unnamed.AppConfig;
import unnamed.AppRepository;
import unnamed.SongAdapter;
import unnamed.Song;
import unnamed.DatabaseDownloadTask;
import unnamed.FileHelper;
import unnamed.SongDatabase;
import unnamed.FavouritesStore;
import unnamed.CategoryStore;
import unnamed.HistoryStore;
import unnamed.RecordsStore;
import unnamed.IconRenderer;
import unnamed.ShareHelper;

/**
 * Implements OnTouchListener so touches on the main view feed the same swipe handler as touches on
 * the list.
 */
public class MainActivity extends AppCompatActivity implements View.OnTouchListener {

    private AerServBanner aerservBanner;

    private AdVideoRewarded rewardedVideoAd;
    private Aerserv aerservAd;

    private LinearLayout searchLayout;

    private TabLayout tabLayout;
    private ListView listView;

    private FloatingActionButton fabOrder;

    private AdView adView;
    private EditText searchEdit;
    private SongAdapter songAdapter;

    /**
     * Set by selectItem and read by the player launchers, so a song must be tapped before any of
     * them runs.
     */
    private Song selectedItem;
    /**
     * Written only by the dialog buttons built in showMessageWithLink.
     */
    private boolean dialogResult = false;
    private SongDatabase songDatabase = new SongDatabase();
    private FavouritesStore favouritesStore = new FavouritesStore();
    private RecordsStore recordsStore = new RecordsStore();
    private CategoryStore categoryStore = new CategoryStore();
    private HistoryStore historyStore = new HistoryStore();
    /**
     * Stays 0 until a version check succeeds, so before that startPlayerOrUpgrade always goes
     * straight to the player.
     */
    private int remoteVersion = 0;
    private int remoteDbVersion = 0;
    /**
     * Once true, openPlayer skips the version gate for the rest of this activity's life.
     */
    private boolean playerLaunched = false;
    private boolean updateChecked = false;
    /**
     * Start point of the current gesture, recorded on ACTION_DOWN; dragDeltaY is its vertical
     * travel so far.
     */
    private float touchStartX = 0, touchStartY = 0, dragDeltaY = 0;
    /**
     * Horizontal travel of the last finished gesture; the item click listener compares it with
     * AppConfig.clickTolerance to drop taps that ended a swipe.
     */
    private float swipeDeltaX = 0;
    private boolean searchActive = false;
    private AppConfig appConfig = new AppConfig();

    /**
     * Gates the player on the remote version: above the fixed value 1017 it shows a notice whose
     * button opens the store page for this package and closes the activity; otherwise it records
     * that the player was launched and starts the given intent.
     */
    private void startPlayerOrUpgrade(Intent i) {
        if(remoteVersion > 1017)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setIcon(android.R.drawable.ic_dialog_info).setTitle(R.string.notice)
                    .setMessage(R.string.error_upgrade).
                    setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final String appName = getPackageName();
                            try {
                                // The market scheme needs a store app; when none handles it,
                                // ActivityNotFoundException sends the same page to the web address
                                // below.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=" + appName)));
                            }
                            // Runs after either branch, so the activity closes even when only the
                            // browser fallback opened.
                            finish();
                        }
                    }).
                    show();
        }else{
            playerLaunched = true;
            startActivity(i);
        }
    }

    /**
     * Turns raw touches into tab swipes: DOWN records the start point, MOVE fades the list and
     * hides the order button, and UP decides whether the horizontal travel was a swipe. Each UP
     * also restarts a one-second timer that shows the order button again.
     */
    private void handleListTouch(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_MOVE) {

            float new_X = event.getX();
            // fade the list while swiping horizontally
            float alpha = 1 - (Math.abs(touchStartX - new_X) / (AppConfig.swipeThreshold * 2));
            // A vertical drag beyond AppConfig.verticalThreshold moves the horizontal start point
            // to the finger, so a mostly vertical scroll never builds up enough sideways travel to
            // count as a swipe.
            dragDeltaY = event.getY() - touchStartY;
            if (Math.abs(dragDeltaY) > AppConfig.verticalThreshold) {
                touchStartX = event.getX();
            }

            // Fade floor: with swipeThreshold 100, a drag of 120 gives 1 - 120/200 = 0.4 and is
            // applied; a drag of 170 gives 0.15, so the list keeps its last alpha instead of going
            // nearly invisible.
            if (alpha > 0.2) {
                listView.setAlpha(alpha);
            }
            fabOrder.hide();

        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchStartX = event.getX();
            touchStartY = event.getY();

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Always restore full opacity on release, whatever the fade reached.
            listView.setAlpha(1);
            swipeDeltaX = event.getX() - touchStartX;
            // Swipes only change tabs in the main list; in history, favourites or records the
            // gesture does nothing but still becomes a cancel.
            if (Math.abs(swipeDeltaX) > AppConfig.swipeThreshold) {
                if (!AppRepository.getInstance().isHistoryShown() && !AppRepository.getInstance().isFavouritesShown() && !AppRepository.getInstance().isRecordsShown())
                    scrollCategory(swipeDeltaX);
                // The list's touch listener returns false, so the ListView goes on to handle this
                // same event object; turning it into a cancel keeps the release from becoming an
                // item click.
                event.setAction(MotionEvent.ACTION_CANCEL);
            }

            // A cancelled java.util.Timer cannot schedule again, so each release cancels the
            // pending reset and makes a new timer; rapid gestures therefore push the button's
            // return back one second each time.
            swipeResetTimer.cancel();
            swipeResetTimer = new Timer();
            swipeResetTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer's own thread, and view calls must run on the UI
                    // thread.
                    MainActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            swipeResetTimer.cancel();
                            if (!AppRepository.getInstance().isHistoryShown() && !AppRepository.getInstance().isCategoriesShown())
                                fabOrder.show();
                        }
                    });
                }
            }, 1000);
        }
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private Timer swipeResetTimer = new Timer();


    /**
     * Moves to the next or previous visible tab. Tabs are handled as values where tab position =
     * value + (fixedTabCount - 1). With the category switch on, the candidates are the fixed tabs
     * plus the categories in the preference set; otherwise they are every tab. Example with
     * fixedTabCount 3 (offset 2) and set {"5","2"}: sorted values [-2,-1,0,2,5]; from currentTab 4
     * (value 2) a left swipe picks 5 and sets tab 7, a right swipe picks 0 and sets tab 2.
     */
    private void scrollCategory(Float dx) {
        String[] subset = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getStringSet("categories_shown", null).toArray(new String[0]);
        int absoluteOffset = AppConfig.fixedTabCount - 1;
        int currentTabCount = tabLayout.getTabCount();
        int[] indexes;
        if (PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getBoolean("all_categories_sw", false)) {
            indexes = new int[subset.length + AppConfig.fixedTabCount];
            // These three values stand for the fixed tabs at positions 0, 1 and 2.
            indexes[0] = -2;
            indexes[1] = -1;
            indexes[2] = 0;
            for (int i = 0; i < subset.length; i++) {
                indexes[AppConfig.fixedTabCount + i] = Integer.parseInt(subset[i]);
            }
            // The preference set has no fixed order, and both searches below need the values
            // ascending.
            Arrays.sort(indexes);
        } else {
            indexes = new int[tabLayout.getTabCount()];
            // Without the switch the values run from -offset to tabCount-1-offset, so every tab is
            // a candidate and a swipe moves exactly one tab.
            for (int i = -absoluteOffset; i < tabLayout.getTabCount() - absoluteOffset; i++) {
                indexes[i + absoluteOffset] = i;
            }
        }

        // A positive dx means the finger moved right, which goes to an earlier tab; a negative dx
        // goes to a later one.
        if (dx > 0) {
            if (AppConfig.currentTab > 0) {

                for (int i = indexes.length - 1; i >= 0; i--) {
                    if (indexes[i] < AppConfig.currentTab - absoluteOffset) {
                        AppConfig.currentTab = indexes[i] + absoluteOffset;
                        // Selecting the tab fires the tab listener, which calls selectCategory and
                        // rebuilds the list.
                        selectTab(null);
                        break;
                    }
                }

                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade);
                listView.startAnimation(animation);
            }
        } else {
            // No wrap-around: at the last tab a left swipe does nothing, just as a right swipe
            // does nothing at tab 0.
            if (AppConfig.currentTab < tabLayout.getTabCount() - 1) {
                for (int i = 0; i < indexes.length; i++) {
                    if (indexes[i] > AppConfig.currentTab - absoluteOffset) {
                        AppConfig.currentTab = indexes[i] + absoluteOffset;
                        selectTab(null);
                        break;
                    }
                }

                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade);
                listView.startAnimation(animation);
            }
        }
    }

    /**
     * Acts on the extras a notification put on the launch intent. A null or unknown action does
     * nothing. "close", "nothing" and "forceclose" all end every activity of the task, "link"
     * opens the link and then ends the task, and "linknoclose" only opens it.
     */
    private void handleNotification(String title, String message, String link, String action) {
        if (action != null) {

            switch (action) {
                case "msg":
                    showMessage(title, message, getString(R.string.ok), false);
                    break;
                case "msglink":
                    showMessageWithLink(title, message, getString(R.string.ok), false, link);
                    break;
                case "close":
                    this.finishAffinity();
                    break;
                case "nothing":
                    this.finishAffinity();
                    break;
                case "link":
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                    this.finishAffinity();
                    break;
                case "linknoclose":
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                    break;
                case "forceclose":
                    this.finishAffinity();
                    break;
            }
        }
    }

    /**
     * Assigned in onCreate, so getInstance returns null until the first MainActivity is created.
     */
    static MainActivity instance=null;

    public static MainActivity getInstance(){
        return instance;
    }

    private void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Selects the tab stored in AppConfig.currentTab. An out-of-range index makes getTabAt return
     * null and select throw; the catch then resets the index to 0 without selecting anything in
     * this call.
     */
    private void selectTab(View v) {
        try {
            tabLayout.getTabAt(AppConfig.currentTab).select();
        } catch (Exception e) {
            AppConfig.currentTab = 0;
        }
    }

    /**
     * Fetches the remote version text asynchronously with Ion and reads the app and database
     * versions from fixed character ranges. A newer database starts a DatabaseDownloadTask with
     * the download address and the new version. When called from the menu (alwaysCheck) with no
     * newer database, it tells the user so. A network error is rethrown into the same catch as a
     * response too short or not numeric, so all of these end in one error dialog.
     */
    private void checkForUpdates(final boolean alwaysCheck) {

        Ion.with(this).load("https://www.appserver.example/wlversfr.php").asString().setCallback(new FutureCallback<String>() {

            @Override
            public void onCompleted(Exception e, String result) {
                try {
                    if (e == null) {
                        // app and database versions sit at fixed offsets in the response
                        remoteVersion = Integer.valueOf(result.substring(32, 36));
                        remoteDbVersion = Integer.valueOf(result.substring(37, 42));
                        if (remoteDbVersion > AppConfig.appVersionDB) {
                            DatabaseDownloadTask dt = new DatabaseDownloadTask(MainActivity.this);
                            dt.execute("https://www.appserver.example/0099kt_database.aes", String.valueOf(remoteDbVersion));
                        } else if (alwaysCheck) {
                            showMessage(getString(R.string.action_info), getString(R.string.playlist_already_uploaded), "OK", false);
                        }
                        // Set only after a successful parse; a failed check leaves it false.
                        updateChecked = true;
                    } else throw e;

                } catch (Exception exc) {
                    showMessage(getString(R.string.waring), getString(R.string.error_internet), "OK", false);

                }


            }
        });
    }

    /**
     * Sets up each ad source enabled in AppConfig: banner, rewarded video and interstitial. The
     * refresh timer can call this again, so each call builds and loads new ad objects.
     */
    private void initAds() {
        if (AppConfig.bannerEnabled) {
            MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

            adView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        if (AppConfig.rewardedVideoEnabled) {
            MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
            rewardedVideoAd = new AdVideoRewarded(this);
            rewardedVideoAd.loadAd("ca-app-pub-0000000000000000/0000000000");
        }

        if (AppConfig.aerservEnabled) {
            aerservAd = new Aerserv(this);
            aerservAd.loadInterstitial("YOUR_AERSERV_APP_ID", "YOUR_AERSERV_PLACEMENT_ID");
        }
    }

    /**
     * Asks before closing; No dismisses the dialog and does nothing else.
     */
    private void confirmExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setIcon(android.R.drawable.ic_lock_power_off).setTitle("Exit APP")
                .setMessage(R.string.exitprogram_info).
                setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MainActivity.this.finish();
                    }
                }).
                setNegativeButton(R.string.no, null).
                show();
    }

    /**
     * Leaves the favourites, history or records view. It hides the overlay header, shows the tab
     * bar again and re-runs selectCategory for the tab that was selected, so the list follows that
     * tab's rules.
     */
    private void hideOverTabs() {
        FrameLayout l = findViewById(R.id.frameMyOverTabs);
        l.setVisibility(View.GONE);
        tabLayout.setVisibility(View.VISIBLE);
        selectCategory(tabLayout.getSelectedTabPosition());
    }

    /**
     * getCount reflects the adapter's current filter, so call this after every refresh.
     */
    private void updateSongInfo() {
        TextView textsonginfo = MainActivity.this.findViewById(R.id.textsonginfo);
        textsonginfo.setText(String.valueOf(songAdapter.getCount()) + " Songs");
    }

    /**
     * Each show* method sets exactly one of the four view flags and clears the rest, because
     * swipes, the back key and the order button decide what to do from these flags. The old
     * adapter is released before replacement, and the store is reloaded so changes since the last
     * load appear.
     */
    private void showFavourites() {

        AppRepository.getInstance().setRecordsShown(false);
        AppRepository.getInstance().setCategoriesShown(false);
        AppRepository.getInstance().setHistoryShown(false);
        AppRepository.getInstance().setFavouritesShown(true);

        songAdapter.release();
        favouritesStore.load(this);
        songAdapter = new SongAdapter(this, favouritesStore.getSongs());
        fillListViewCustom(null);
        FrameLayout l = findViewById(R.id.frameMyOverTabs);
        tabLayout.setVisibility(View.GONE);
        l.setVisibility(View.VISIBLE);
        ((TextView) MainActivity.this.findViewById(R.id.textMyOverTabs)).setText(getString(R.string.favourites));
        updateSongInfo();
    }

    /**
     * Leaves the overlay header alone; the records menu item sets it up before calling this.
     */
    private void showRecords() {

        AppRepository.getInstance().setRecordsShown(true);
        AppRepository.getInstance().setCategoriesShown(false);
        AppRepository.getInstance().setHistoryShown(false);
        AppRepository.getInstance().setFavouritesShown(false);

        songAdapter.release();
        recordsStore.load(this);
        songAdapter = new SongAdapter(this, recordsStore.getSongs());
        fillListViewCustom(null);
        updateSongInfo();
    }

    /**
     * Reached through selectCategory when tab 1 is selected; the tab bar stays visible and the
     * order button is hidden.
     */
    private void showCategories() {

        AppRepository.getInstance().setRecordsShown(false);
        AppRepository.getInstance().setCategoriesShown(true);
        AppRepository.getInstance().setHistoryShown(false);
        AppRepository.getInstance().setFavouritesShown(false);

        songAdapter.release();
        categoryStore.load(this);
        songAdapter = new SongAdapter(this, categoryStore.getSongs());
        fillListViewCustom(null);
        updateSongInfo();
        fabOrder.hide();
    }

    /**
     * Unlike showFavourites, this hides the order button, because history has no sort toggle.
     */
    private void showHistory() {

        AppRepository.getInstance().setRecordsShown(false);
        AppRepository.getInstance().setCategoriesShown(false);
        AppRepository.getInstance().setHistoryShown(true);
        AppRepository.getInstance().setFavouritesShown(false);

        songAdapter.release();
        historyStore.load(this);
        songAdapter = new SongAdapter(this, historyStore.getSongs());
        FrameLayout l = findViewById(R.id.frameMyOverTabs);
        tabLayout.setVisibility(View.GONE);
        l.setVisibility(View.VISIBLE);
        ((TextView) MainActivity.this.findViewById(R.id.textMyOverTabs)).setText(getString(R.string.history));
        fabOrder.hide();
        fillListViewCustom(null);
        updateSongInfo();
    }

    /**
     * Clears the query, hides both the search field and the result banner, and removes the adapter
     * filter at once. The text watcher's debounce runs only while the field has focus, so emptying
     * the text here normally schedules nothing.
     */
    private void clearSearch() {
        searchEdit.setText("");
        searchEdit.setVisibility(View.GONE);
        searchLayout.setVisibility(View.GONE);
        songAdapter.setFilter("");
        songAdapter.refresh();
        updateSongInfo();
    }

    /**
     * Resets the stored configuration and deletes the options file and the stored database; the
     * next onCreate copies the bundled database again because database.aes is missing.
     */
    private void deleteCachedData() {
        appConfig.reset(this);
        File actFile = new File(getFilesDir(), "options.opt");
        actFile.delete();
        actFile = new File(getFilesDir(), "database.aes");
        actFile.delete();
    }

    /**
     * Reads resource names from two preferences: style_mode "0" picks colorBackList0,
     * colorTitleList0 and colorSubTitleList0, and list_size "1" picks list_tit_dim1 and
     * list_subtit_dim1. A name with no resource gives id 0, and getColor or getDimension then
     * throws.
     */
    private void applyListStyle() {
        String StyleMode = PreferenceManager.getDefaultSharedPreferences(this).getString("style_mode", "0");
        String ListSize = PreferenceManager.getDefaultSharedPreferences(this).getString("list_size", "1");
        AppConfig.accentColor = ContextCompat.getColor(this, R.color.colorAccent);
        AppConfig.listBackgroundColor = ContextCompat.getColor(this, getResources().getIdentifier("colorBackList" + StyleMode, "color", getPackageName()));
        AppConfig.titleColor = ContextCompat.getColor(this, getResources().getIdentifier("colorTitleList" + StyleMode, "color", getPackageName()));
        AppConfig.subtitleColor = ContextCompat.getColor(this, getResources().getIdentifier("colorSubTitleList" + StyleMode, "color", getPackageName()));
        float titleDimension = getResources().getDimension(getResources().getIdentifier("list_tit_dim" + ListSize, "dimen", getPackageName()));
        float subtitleDimension = getResources().getDimension(getResources().getIdentifier("list_subtit_dim" + ListSize, "dimen", getPackageName()));
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The cast truncates only the pixel size, and the division stays in float: 37.5 px at
        // scaledDensity 2.0 gives 37 / 2.0 = 18.5 sp.
        AppConfig.titleTextSize = (int) titleDimension / dm.scaledDensity;
        AppConfig.subtitleTextSize = (int) subtitleDimension / dm.scaledDensity;
        findViewById(R.id.masterlayout).setBackgroundColor(AppConfig.listBackgroundColor);
    }

    /**
     * Shows or hides category tabs through the TabLayout's first child, the strip that holds the
     * tab views. The first fixedTabCount tabs are never touched. With the switch on, every
     * category tab is hidden and then only those listed in the preference set are shown; category
     * "n" maps to child n + fixedTabCount - 1, so with 3 fixed tabs "2" is child 4. With the
     * switch off, all tabs are shown.
     */
    private void applyCategoryVisibility() {
        boolean catVisibility = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("all_categories_sw", false);

        if (catVisibility) {
            Set<String> catShown = PreferenceManager.getDefaultSharedPreferences(this).getStringSet("categories_shown", null);

            int idx = AppConfig.fixedTabCount;
            while (idx <= tabLayout.getTabCount() - 1) {
                ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(idx++).setVisibility(View.GONE);
            }

            // A missing set leaves every category tab hidden.
            if (catShown != null) {
                String[] subset = catShown.toArray(new String[0]);
                for (int i = 0; i < subset.length; i++) {
                    int selectedCat = Integer.valueOf(subset[i]);
                    ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(idx = selectedCat + (AppConfig.fixedTabCount - 1)).setVisibility(View.VISIBLE);
                }
            }
        } else {
            int idx = AppConfig.fixedTabCount;
            while (idx <= tabLayout.getTabCount() - 1) {
                ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(idx++).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows a plain message through showMessageWithLink with no link.
     */
    public Boolean showMessage(String header, String message, String bottomButton, boolean doubleButton) {

        this.showMessageWithLink(header, message, bottomButton, doubleButton, null);
        return dialogResult;
    }

    /**
     * With doubleButton the dialog gets YES and NO buttons that record true or false in
     * dialogResult, and both link and bottomButton are unused. Otherwise a single neutral button
     * labelled bottomButton opens the link when one is given and records true. All buttons dismiss
     * the dialog.
     */
    public Boolean showMessageWithLink(String header, String message, String bottomButton, boolean doubleButton, final String link) {


        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
        alertDialog.setTitle(header);
        alertDialog.setMessage(message);


        if (doubleButton) {
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialogResult = true;
                    dialog.dismiss();
                }
            });

            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialogResult = false;
                    dialog.dismiss();
                }
            });
        } else alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, bottomButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (link != null) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    startActivity(i);
                }
                dialogResult = true;
                dialog.dismiss();
            }
        });
        alertDialog.show();

        return dialogResult;
    }

    /**
     * Marks the tapped row's song as selected and records its position in the repository. An empty
     * search field is hidden so it does not stay open over the list.
     */
    public void selectItem(int position) {

        selectedItem = (Song) listView.getItemAtPosition(position);
        selectedItem.setSelected(true);
        AppRepository.getInstance().setSelectedPosition(position);
        if (searchEdit.getText().length() == 0)
            searchEdit.setVisibility(View.GONE);

    }

    /**
     * Shows the prize message when granted is true and a warning otherwise.
     */
    public void showFavouriteUnlockResult(boolean granted) {
        if (granted)
            showMessage(getString(R.string.video_prize), getString(R.string.video_favinfo2), getString(R.string.ok), false);
        else
            showMessage(getString(R.string.waring), getString(R.string.video_favinfo3), getString(R.string.ok), false);
    }

    /**
     * On Yes it shows the rewarded video and the interstitial for whichever of them is enabled, so
     * with both enabled both are shown.
     */
    public void askUnlockFavourites() {
        final AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
        alert.setIcon(R.drawable.reward)
                .setTitle(getString(R.string.unlock_fav))
                .setMessage(getString(R.string.video_favinfo1))
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (AppConfig.rewardedVideoEnabled)
                            rewardedVideoAd.showAd();
                        if (AppConfig.aerservEnabled)
                            aerservAd.showInterstitial();
                    }
                })
                .show();
    }

    /**
     * Handles a change of tab. The repository still holds the previous tab here, because it is
     * updated only below, so leaving tab 1 (categories) or the records view restores the full song
     * list, and entering tab 1 swaps in the category list. The search is then cleared so the new
     * tab starts unfiltered, and both tab stores are updated.
     */
    public void selectCategory(int position) {

        if (AppRepository.getInstance().getCurrentTab() == 1)
            showAllSongs();

        if (AppRepository.getInstance().isRecordsShown())
            showAllSongs();

        if (position == 1)
            showCategories();

        AppRepository.getInstance().setCurrentTab(position);
        clearSearch();
        AppConfig.currentTab = position;
    }

    /**
     * Before AppConfig is initialised it opens the splash screen instead of the player. The first
     * launch goes through the version gate; later launches skip it.
     */
    public void openPlayer() {
        if (!AppConfig.initialized)
            startActivity(new Intent(this, SplashScreenActivity.class));
        else if (!playerLaunched)
            startPlayerOrUpgrade(playerIntent());
        else
            startActivity(playerIntent());

    }

    // queues the selected song and opens the player on it
    private Intent playerIntent() {
        Playlist queue = MainApplication.getLibrary().getQueue();
        // A song already queued is not added again; a new one goes at the end. The extra is the
        // song's index in the queue's video list, so with three songs queued a new song is added
        // at index 3 and the player starts there.
        if (!queue.contains(selectedItem))
            queue.add(queue.size(), selectedItem, true);
        return new Intent(MainActivity.this, YouTubePlayerActivity.class).putExtra("queue", queue.getVideos().indexOf(selectedItem));
    }

    public void openMp3Player() {
        // The song's id is passed as the file to play.
        startActivity(new Intent(MainActivity.this, PlayerMp3Activity.class).putExtra("file", selectedItem.getId()));
    }

    /**
     * Rebuilds the full list from songDatabase sorted ascending by title and clears all four view
     * flags. It does not release the previous adapter and does not touch the overlay header or the
     * order-button icon.
     */
    public void showAllSongs() {

        AppRepository.getInstance().setRecordsShown(false);
        AppRepository.getInstance().setCategoriesShown(false);
        AppRepository.getInstance().setHistoryShown(false);
        AppRepository.getInstance().setFavouritesShown(false);

        songAdapter = new SongAdapter(this, songDatabase.getSongs());
        songAdapter.sortBy("title", true);
        songAdapter.refresh();
        fillListViewCustom(null);
        updateSongInfo();
    }


    /**
     * Binds the current songAdapter to the list and attaches its listeners again; setting a
     * listener replaces the old one, so repeated calls add no duplicates. The touch listener
     * returns false, so the list still scrolls and sees clicks after the swipe handler runs.
     */
    public void fillListViewCustom(View view) {

        listView = this.findViewById(R.id.listView1);
        listView.setAdapter(songAdapter);
        listView.setClickable(true);

        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                MainActivity.this.handleListTouch(event);
                return false;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long rowid) {

                // ignore taps that ended a swipe
                if (Math.abs(MainActivity.this.swipeDeltaX) < AppConfig.clickTolerance) {
                    // Dispatch order: an mp3 opens the mp3 player; a folder opens favourites or
                    // history by its id, and other folder ids do nothing; anything else opens the
                    // video player.
                    MainActivity.this.selectItem(position);
                    if (selectedItem.isMp3())
                        openMp3Player();
                    else {
                        if (selectedItem.isFolder()) {
                            if (selectedItem.getId().equals("id_fav")) showFavourites();
                            if (selectedItem.getId().equals("id_hist")) showHistory();
                        } else
                            openPlayer();
                    }
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v,
                                           int pos, long id) {
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
    }


    /**
     * Back leaves favourites, history or records; from the main list or the category list it asks
     * whether to exit.
     */
    @Override
    public void onBackPressed() {

        if (AppRepository.getInstance().isHistoryShown() || AppRepository.getInstance().isFavouritesShown() || AppRepository.getInstance().isRecordsShown())
            hideOverTabs();
        else
            confirmExit();

    }


    /**
     * Order matters here. Notification extras are handled first, and the "Exit me" extra can end
     * creation early. The tab count from the layout is read before category tabs are added. The
     * database is copied and loaded before showAllSongs, and showAllSongs must create songAdapter
     * before selectCategory calls clearSearch. initAds must run before the banner listener is
     * attached, because it assigns adView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Published before anything else so other code can reach this activity during the rest of
        // creation.
        instance = this;

        AppRepository.getInstance().setSongDatabase(songDatabase);


        Bundle bundleFromNotification = getIntent().getExtras();
        // Extras of any launch intent land here; without an "action" extra handleNotification does
        // nothing.
        if (bundleFromNotification != null)
            handleNotification(bundleFromNotification.getString("title"), bundleFromNotification.getString("message"),
                    bundleFromNotification.getString("link"), bundleFromNotification.getString("action"));

        AppRepository.getInstance().setSdkVersion(Build.VERSION.SDK_INT);
        appConfig.init(this);
        fabOrder = findViewById(R.id.fab_order);
        searchLayout = findViewById(R.id.layoutSearch);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // An intent carrying this flag only closes the activity, after the notification extras
        // have been handled.
        if (getIntent().getBooleanExtra("Exit me", false)) {
            finish();
            return;
        }

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The search button toggles the search field. Closing it moves a non-empty query
                // into the result banner and brings the order button back, except in history or
                // categories. Opening it re-selects the current tab, hides the banner and hides
                // the order button.
                if (searchEdit.getVisibility() == View.VISIBLE) {
                    searchEdit.setVisibility(View.GONE);
                    if (searchEdit.getText().length() > 0) {
                        ((TextView) MainActivity.this.findViewById(R.id.titlesearch)).setText(searchEdit.getText());
                        searchLayout.setVisibility(View.VISIBLE);
                    }

                    searchEdit.requestFocus();
                    if (!AppRepository.getInstance().isHistoryShown() && !AppRepository.getInstance().isCategoriesShown())

                        fabOrder.setVisibility(View.VISIBLE);

                } else {
                    selectTab(null);
                    searchEdit.setVisibility(View.VISIBLE);
                    searchLayout.setVisibility(View.GONE);
                    searchEdit.requestFocus();

                    fabOrder.setVisibility(View.GONE);
                }
            }
        });

        // The list starts sorted ascending, so the button first offers the reverse order;
        // sortsongs later redraws it in white.
        fabOrder.setImageBitmap(IconRenderer.textToBitmap("Z>A", 30, Color.LTGRAY));
        fabOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortsongs(view);
            }
        });

        tabLayout = findViewById(R.id.tabmainmenu);
        // Read before the category tabs are added, so it counts only the tabs declared in the
        // layout. Category i from the array ends up at position fixedTabCount + i, which is the
        // value-plus-offset mapping used by scrollCategory and applyCategoryVisibility.
        AppConfig.fixedTabCount = tabLayout.getTabCount();

        String[] categoryNames = getResources().getStringArray(R.array.list_categories);

        for (int i = 0; i <= categoryNames.length - 1; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(categoryNames[i]));

        }
        // With readAgain false the defaults are written only if they were never written before, so
        // the category preferences read elsewhere exist after the first run without user values
        // being overwritten.
        PreferenceManager.setDefaultValues(this, R.xml.pref_general, false);

        // Registered after the tabs are added, so adding them causes no selectCategory calls
        // before the adapter exists.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectCategory(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        ImageButton imExitOvertabs = this.findViewById(R.id.imageButtonExitOverTabs);
        imExitOvertabs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideOverTabs();

            }
        });


        TextView textsonginfo = this.findViewById(R.id.textsonginfo);
        textsonginfo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long press on the song count offers to delete the options file and stored
                // database via deleteCachedData.
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setIcon(android.R.drawable.ic_menu_delete).setTitle(getString(R.string.app_name) + " v.1.0.17\nDeveloped by Alex Sample")
                        .setMessage("Delete options file for: " + AppConfig.licensee).
                        setNegativeButton(R.string.no, null).
                        setPositiveButton("Delete", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteCachedData();
                            }
                        }).
                        show();
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });


        searchEdit = this.findViewById(R.id.editsearch);
        // Debounces the search: each edit cancels the pending filter and schedules a new one for
        // one second later, so the filter runs once after typing pauses. Only edits made while the
        // field has focus count, so the programmatic clears in clearSearch and resetfilter apply
        // their own filter instead.
        searchEdit.addTextChangedListener(new TextWatcher() {

            private Timer debounceTimer = new Timer();
            private final long debounceDelay = 1000;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (getCurrentFocus() == searchEdit) {
                    debounceTimer.cancel();
                    // The previous timer was just cancelled and cannot schedule again, so each
                    // edit needs a fresh one.
                    debounceTimer = new Timer();

                    debounceTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            MainActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    // The task runs once, so cancelling here ends the timer's
                                    // thread.
                                    debounceTimer.cancel();
                                    // The query is lower-cased with the default locale before it
                                    // reaches the adapter filter.
                                    String finalV = searchEdit.getText().toString().toLowerCase(Locale.getDefault());
                                    songAdapter.setFilter(finalV);
                                    songAdapter.refresh();
                                    updateSongInfo();
                                }
                            });
                        }
                    }, debounceDelay);
                }
            }
        });

        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The keyboard follows focus: shown when the field gains it, hidden when it loses
                // it.
                if (!hasFocus) {
                    hideKeyboard(v);
                } else showKeyboard(v);
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // On Done an empty field is hidden, the keyboard is closed, and returning true
                // consumes the action.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (searchEdit.getText().toString().length() == 0) {
                        searchEdit.setVisibility(View.GONE);
                        if (searchEdit.getText().length() > 0)
                            searchLayout.setVisibility(View.VISIBLE);
                    }

                    hideKeyboard(v);
                    handled = true;
                }
                return handled;
            }
        });


        // A fresh activity starts with updateChecked false, so creation always starts one check
        // without the "already current" message.
        if (!updateChecked)
            checkForUpdates(false);


        AssetManager assetManager = getAssets();
        // Leftover text database files from earlier runs are deleted from private storage whenever
        // the activity is created.
        File f = new File(getFilesDir(), "database.txt");
        if (f.exists()) {
            f.delete();
        }
        f = new File(getFilesDir(), "tmp_database.txt");
        if (f.exists()) {
            f.delete();
        }

        // The bundled asset is copied byte for byte in 1 KB chunks into private storage only when
        // no stored database exists, so a downloaded database is never overwritten.
        // try-with-resources closes both streams even when the copy fails; a failure is only
        // logged, and the load below then works with whatever was written.
        if (!(new FileHelper().fileExists(this, "database.aes"))) {
            try (InputStream in = assetManager.open("database.txt");
                 OutputStream out = openFileOutput("database.aes", 0)) {

                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            FileInputStream fis = MainActivity.this.openFileInput("database.aes");
            // A missing or unreadable file is logged and leaves songDatabase as the load left it,
            // so the list may come up empty.
            songDatabase.load(fis);
        } catch (IOException e) {
            e.printStackTrace();
        }

        favouritesStore.load(this);
        historyStore.load(this);
        recordsStore.load(this);

        // Builds the full list first; selectCategory then applies the tab stored in
        // AppConfig.currentTab.
        showAllSongs();
        selectCategory(AppConfig.currentTab);
        initAds();

        // adView is assigned only inside initAds when the banner is enabled, so the listener needs
        // that same flag.
        if (AppConfig.bannerEnabled) adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Once a banner has loaded, both buttons move down by fab_trans_Y to make room for
                // it.
                FloatingActionButton fabdown = MainActivity.this.findViewById(R.id.fab);
                fabdown.setTranslationY(MainActivity.this.getResources().getDimension(R.dimen.fab_trans_Y));
                fabOrder.setTranslationY(MainActivity.this.getResources().getDimension(R.dimen.fab_trans_Y));
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });

        if (AppConfig.extraAdsEnabled)
            AppRepository.getInstance().setExtraAdsEnabled(true);


        // retries ad initialization every ten seconds
        adRefreshTimer = new CountDownTimer(10000, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            // The timer restarts itself after each run, which makes it a repeating loop. An
            // exception from initAds skips the restart and is only logged, so the loop then stops
            // until the next onStart.
            public void onFinish() {
                try {

                    if (!AppRepository.getInstance().isAdActive())
                        initAds();

                    adRefreshTimer.start();

                } catch (Exception e) {
                    Log.e("Error", "Error: " + e.toString());
                }
            }
        };

        adRefreshTimer.start();


        View v = this.findViewById(R.id.main_view);
        v.setOnTouchListener(this);
    }

    /**
     * Created in onCreate; onStart restarts it and onStop cancels it.
     */
    private CountDownTimer adRefreshTimer;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        return true;
    }


    /**
     * Releases the configuration and stops the ad objects that were created, checking for null
     * since each is built only when its flag is on.
     */
    @Override
    protected void onDestroy() {

        appConfig.release(this);

        if (AppConfig.aerservBannerEnabled && aerservBanner != null)
            aerservBanner.kill();
        if (AppConfig.rewardedVideoEnabled && rewardedVideoAd != null)
            rewardedVideoAd.onDestroy();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each handled menu item returns true, except close-app and my-records, which fall through
        // to the superclass call at the end.
        if (id == R.id.action_aerserv) {
            if (AppConfig.aerservEnabled)
                aerservAd.showInterstitial();
            return true;
        }

        if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }

        if (id == R.id.action_info) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Opens the vendor site on request from the info dialog.
            builder.setIcon(android.R.drawable.ic_menu_info_details).setTitle(getString(R.string.app_name) + " v.1.0.17").setMessage("by Appvendor.example licensed to: " + AppConfig.licensee).
                    setNeutralButton(R.string.visit_oursite, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appvendor.example"));
                            startActivity(i);
                        }
                    }).
                    show();

            return true;
        }

        if (id == R.id.action_del_fav) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setIcon(android.R.drawable.ic_menu_delete).setTitle(R.string.waring)
                    .setMessage(R.string.delete_fav).
                    setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clears the stored favourites, reloads the adapter, then rebuilds the
                            // favourites view when it is shown or just clears the search
                            // otherwise.
                            favouritesStore.clear(MainActivity.this);
                            songAdapter.reload();

                            if (AppRepository.getInstance().isFavouritesShown())
                                showFavourites();
                            else
                                clearSearch();

                        }
                    }).
                    setNegativeButton(R.string.no, null).
                    show();

            return true;
        }

        if (id == R.id.action_updatelist) {
            // A manual check, so the user is told even when the database is already current.
            checkForUpdates(true);
            return true;
        }

        if (id == R.id.action_shareapp) {
            final String appName = getPackageName();
            ShareHelper sh = new ShareHelper();
            sh.share(this, "http://play.google.com/store/apps/details?id=" + appName);
            return true;
        }

        if (id == R.id.action_del_all_rec) {

            // Counts the files before asking, so the dialog title shows how many will go.
            final String recordsDir = new AppConfig().getRecordsDir(this);
            final int delFiles = new FileHelper().countFiles(recordsDir);
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setIcon(android.R.drawable.ic_menu_delete).setTitle(getString(R.string.found) + Integer.toString(delFiles) + " file/s").setMessage(R.string.want_delete_allrecord).
                    setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            File dir = new File(recordsDir);
                            if (dir.isDirectory()) {
                                String[] children = dir.list();
                                // Deletes each entry of the records directory directly;
                                // File.delete fails on a subdirectory that still has content, so
                                // those are left.
                                for (int i = 0; i < children.length; i++) {
                                    new File(dir, children[i]).delete();
                                }
                            }
                            // The records view would list files that no longer exist, so it is
                            // left for the tab view.
                            if (AppRepository.getInstance().isRecordsShown())
                                hideOverTabs();
                        }
                    }).
                    setNegativeButton(R.string.no, null).show();

            return true;
        }

        if (id == R.id.action_closeapp) {
            confirmExit();
        }

        if (id == R.id.action_myrecords) {
            // Sets up the overlay header before showRecords, which leaves the header alone, then
            // clears any search.
            FrameLayout l = findViewById(R.id.frameMyOverTabs);
            tabLayout.setVisibility(View.GONE);
            l.setVisibility(View.VISIBLE);
            ((TextView) MainActivity.this.findViewById(R.id.textMyOverTabs)).setText(getString(R.string.my_records));
            showRecords();
            clearSearch();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Pauses the ad objects that exist, mirroring onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (AppConfig.aerservBannerEnabled && aerservBanner != null)
            aerservBanner.pause();
        if (AppConfig.rewardedVideoEnabled && rewardedVideoAd != null)
            rewardedVideoAd.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list data and reapplies style and category visibility from the preferences,
        // so changes made elsewhere, such as in the settings screen, show when the activity
        // returns.
        if (songAdapter != null)
            songAdapter.reload();
        applyListStyle();
        applyCategoryVisibility();

        if (AppConfig.aerservBannerEnabled && aerservBanner != null)
            aerservBanner.play();
        if (AppConfig.rewardedVideoEnabled && rewardedVideoAd != null)
            rewardedVideoAd.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The repository's visibility flag is true only between onStart and onStop.
        AppRepository.getInstance().setActivityVisible(true);
        // onStop cancels the ad retry timer: it counts anew on each start
        adRefreshTimer.cancel();
        adRefreshTimer.start();
        final Handler handler = new Handler();
        // Re-selects the tab in AppConfig.currentTab 100 ms later on the UI thread, after the
        // start has been processed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                selectTab(null);
            }
        }, 100);
    }

    @Override
    public void onStop() {
        AppRepository.getInstance().setActivityVisible(false);
        adRefreshTimer.cancel();
        super.onStop();
    }

    /**
     * Touches on the main view feed the swipe handler and are always consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        handleListTouch(event);
        return true;
    }

    /**
     * Clears the result banner, the query and the adapter filter, and refreshes the count.
     */
    public void resetfilter(View view) {
        ((TextView) MainActivity.this.findViewById(R.id.titlesearch)).setText("");
        searchLayout.setVisibility(View.GONE);
        searchEdit.setText("");
        songAdapter.setFilter("");
        songAdapter.refresh();
        updateSongInfo();
    }

    public void sortsongs(View view) {

        // Flips the title sort each time, and the icon then shows the order the next tap gives:
        // after sorting ascending it reads "Z>A".
        songAdapter.sortBy("title", !songAdapter.getSortOrder().isAscending());
        songAdapter.refresh();
        if (songAdapter.getSortOrder().isAscending())
            fabOrder.setImageBitmap(IconRenderer.textToBitmap("Z>A", 30, Color.WHITE));
        else
            fabOrder.setImageBitmap(IconRenderer.textToBitmap("A>Z", 30, Color.WHITE));
    }
}
