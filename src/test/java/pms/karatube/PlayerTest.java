/*
 * Robolectric tests that drive the player screen as a user would and read its views back. open()
 * taps rows of the main song list and builds the player from the intent of the last tap only; the
 * earlier taps still count because the tests expect each tapped song to join the queue, which
 * MainApplication's library keeps for both screens. Time never passes on its own: idle() advances
 * the paused main looper and with it the player's clock, so every expected time is the sum of the
 * idle calls before it.
 */
package pms.karatube;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import pms.karatube.gui.MainApplication;
import pms.karatube.gui.QueueAdapter;
import pms.karatube.gui.QueueStore;
import pms.karatube.gui.YouTubePlayerActivity;
import pms.karatube.gui.helper.QueueTouchCallback;
import pms.karatube.model.Video;

public class PlayerTest extends AppTest {
    private MainActivity main;
    private YouTubePlayerActivity p;

    /** Taps the rows of the song list and opens the player that the last tap starts. */
    private void open(int... rows) throws Exception {
        main = startApp();
        Intent intent = null;
        for (int row : rows) {
            ((ListView) main.findViewById(R.id.listView1)).performItemClick(null, row, row);
            // Taking the next started activity also removes it, so each pass sees only its own
            // tap's intent and the last tap's intent wins.
            intent = shadowOf(main).getNextStartedActivity();
        }
        p = Robolectric.buildActivity(YouTubePlayerActivity.class, intent).setup().get();
    }

    private String text(int id) {
        return ((TextView) p.findViewById(id)).getText().toString();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void click(int id) {
        p.findViewById(id).performClick();
        idle(400);
    }

    private int queue() {
        return p.findViewById(R.id.recycler_queue).getVisibility();
    }

    private void swipe(float dy) {
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state, so the
        // finger goes down at y 500 and moves and lifts at 500 + dy: swipe(200) drags 200 pixels
        // downward and a negative dy drags upward.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            p.onTouchEvent(MotionEvent.obtain(0, 0, action, 0, action == MotionEvent.ACTION_DOWN ? 500 : 500 + dy, 0));
        idle(400);
    }

    @Test
    public void tappedSongPlaysAndItsControlsFollowThePlayerClock() throws Exception {
        open(0, 1, 2, 0);
        assertEquals("Azzurro", text(R.id.current_title));
        assertEquals("Next: Billie Jean", text(R.id.next_title));
        // At 65.5 s the figures fit a 180-second video: 65.5 s shows as 01:05, 180 − 65.5 = 114.5
        // s left shows as 01:54, and 65.5 / 180 ≈ 36.4 % gives progress 36.
        idle(65500);
        assertEquals("01:05", text(R.id.elapsed_time));
        assertEquals("01:54", text(R.id.remaining_time));
        assertEquals(36, ((SeekBar) p.findViewById(R.id.video_seekbar)).getProgress());
        // Pausing freezes the clock at 65.5 s through the pause click's 400 ms and the 10 s wait.
        // The play click's 400 ms and then 4.6 s bring it to 70.5 s, shown as 01:10.
        click(R.id.play_video);
        idle(10000);
        click(R.id.play_video);
        idle(4600);
        assertEquals("01:10", text(R.id.elapsed_time));

        SeekBar seek = p.findViewById(R.id.video_seekbar);
        // A change by the user to 50 % seeks to 90 s of 180. The change that follows is not from
        // the user and is expected to be ignored. After 600 ms the clock reads 90.6 s, which shows
        // as 01:30 elapsed and 89.4 s (01:29) left.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 50, true);
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 10, false);
        idle(600);
        assertEquals("01:30", text(R.id.elapsed_time));
        assertEquals("01:29", text(R.id.remaining_time));
    }

    @Test
    public void endOfAVideoPlaysTheNextOneOnlyIfAutoNextAllows() throws Exception {
        open(0, 1, 2, 0);
        idle(180000);
        assertEquals("Billie Jean", text(R.id.current_title));
        assertEquals("Next: Bohemian Rhapsody", text(R.id.next_title));
        // commit writes the setting at once, so the next end of the video already finds auto-next
        // off and Billie Jean stays.
        PreferenceManager.getDefaultSharedPreferences(p).edit().putBoolean("key_auto_next", false).commit();
        idle(180000);
        assertEquals("Billie Jean", text(R.id.current_title));
    }

    @Test
    public void queueShowsAndHidesByButtonAndSwipes() throws Exception {
        open(0);
        assertEquals(View.VISIBLE, queue());
        click(R.id.show_queue);
        assertEquals(View.GONE, queue());
        click(R.id.show_queue);
        assertEquals(View.VISIBLE, queue());
        // The expected pattern: a 100-pixel drag changes nothing. A 200-pixel drag downward hides
        // the queue and keeps it hidden. A 200-pixel drag upward flips it, showing it when hidden
        // and hiding it when shown.
        swipe(-100);
        assertEquals(View.VISIBLE, queue());
        swipe(200);
        assertEquals(View.GONE, queue());
        swipe(200);
        assertEquals(View.GONE, queue());
        swipe(-200);
        assertEquals(View.VISIBLE, queue());
        swipe(-200);
        assertEquals(View.GONE, queue());
    }

    @Test
    public void dragReordersTheQueueAndBackLeavesFullscreenThenClosesSavingIt() throws Exception {
        open(0, 1, 2, 0);
        RecyclerView list = p.findViewById(R.id.recycler_queue);
        // Moving the row at 0 onto 1 turns the queue into Billie Jean, Azzurro, Bohemian Rhapsody,
        // so the song after the playing Azzurro changes.
        new QueueTouchCallback((QueueAdapter) list.getAdapter(), false, true).onMove(list,
                list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1));
        assertEquals("Next: Bohemian Rhapsody", text(R.id.next_title));

        click(R.id.fullscreen_video);
        assertEquals(View.GONE, p.findViewById(R.id.layout_control).getVisibility());
        // The first back only leaves fullscreen. The second finishes the player, and the queue
        // file must then hold the dragged order.
        p.onBackPressed();
        assertEquals(View.VISIBLE, p.findViewById(R.id.layout_control).getVisibility());
        assertFalse(p.isFinishing());
        p.onBackPressed();
        assertTrue(p.isFinishing());
        var saved = new QueueStore(p, "queue.txt").load();
        assertEquals("Billie Jean", saved.get(0).getTitle());
        assertEquals("Azzurro", saved.get(1).getTitle());
    }

    private ListView history() {
        ((TabLayout) main.findViewById(R.id.tabmainmenu)).getTabAt(1).select();
        ListView list = main.findViewById(R.id.listView1);
        list.performItemClick(null, 1, 1);
        return list;
    }

    @Test
    public void historyHasThePlayedSongsNewestFirstAndAtMost100() throws Exception {
        open(1);
        assertEquals("Billie Jean", ((Video) history().getItemAtPosition(0)).getTitle());
        // With Billie Jean already played, Song 0 to Song 100 make 102 entries. Replaying Song 50
        // moves it to the front instead of adding a copy, and the cap of 100 drops the two oldest,
        // Billie Jean and Song 0. That leaves Song 50, then Song 100 down to Song 51, then Song 49
        // down to Song 1 at position 99.
        for (int i = 0; i <= 100; i++)
            p.playVideo(new Video("v" + i, "Song " + i));
        p.playVideo(new Video("v50", "Song 50"));
        main.onBackPressed();
        ListView list = history();
        assertEquals(100, list.getCount());
        assertEquals("Song 50", ((Video) list.getItemAtPosition(0)).getTitle());
        assertEquals("Song 100", ((Video) list.getItemAtPosition(1)).getTitle());
        assertEquals("Song 1", ((Video) list.getItemAtPosition(99)).getTitle());
    }

    @Test
    public void videoInfoShowsTitleAndTextAndClosingUpdatesTheNextTitle() throws Exception {
        open(0, 1, 2, 0);
        p.showVideoInfo("Sung in 1968");
        android.app.AlertDialog d = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        var info = shadowOf(d);
        assertEquals("Azzurro", info.getTitle().toString());
        assertEquals("Sung in 1968", info.getMessage().toString());
        // The queue changes behind the player's back, and closing the dialog is expected to make
        // it read the queue again and name Bohemian Rhapsody as next.
        MainApplication.getLibrary().getQueue().getVideos().remove(1);
        d.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Next: Bohemian Rhapsody", text(R.id.next_title));
    }
}
