/*
 * Tests the folders of the lists tab, the records in the app's music folder, and the actions
 * carried by notification taps, on the app started by AppTest. Helpers read the song count text,
 * open a folder row of tab 1, and click the favourite box of a freshly built row.
 */
package pms.karatube;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import unnamed.AppRepository;
import unnamed.Song;

public class FoldersTest extends AppTest {
    private ShadowMediaPlayer mediaPlayer;

    private static ListView list(MainActivity main) {
        return main.findViewById(R.id.listView1);
    }

    private static String count(MainActivity main) {
        return ((TextView) main.findViewById(R.id.textsonginfo)).getText().toString();
    }

    private static void openFolder(MainActivity main, int row) {
        ((TabLayout) main.findViewById(R.id.tabmainmenu)).getTabAt(1).select();
        // Tab 1 lists the folders: row 0 is Favourites and row 1 is History.
        list(main).performItemClick(null, row, row);
    }

    private static void clickFavourite(MainActivity main, int row) {
        // getView with a null convertView builds a new row whose box starts from the stored
        // favourite state, so each call clicks a fresh box.
        list(main).getAdapter().getView(row, null, list(main)).findViewById(R.id.song_favourite).performClick();
    }

    @Test
    public void favouritesAreSetFromTheRowKeptAndDeleted() throws Exception {
        MainActivity main = startApp();
        AppRepository.getInstance().setRewardGranted(true);
        // Row 0 on, row 1 on, then row 0 off again leaves one favourite, the song of row 1.
        clickFavourite(main, 0);
        clickFavourite(main, 1);
        clickFavourite(main, 0);
        openFolder(main, 0);
        assertEquals("1 Songs", count(main));
        assertEquals("Billie Jean", ((Song) list(main).getItemAtPosition(0)).getTitle());

        // A second launch reads the favourites kept on disk, and the delete menu item with a yes
        // empties them.
        MainActivity restarted = startApp();
        openFolder(restarted, 0);
        assertEquals("1 Songs", count(restarted));
        shadowOf(restarted).clickMenuItem(R.id.action_del_fav);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("0 Songs", count(restarted));
    }

    @Test
    public void myRecordsListsTheMp3sPlaysOneAndDeletesThemAll() throws Exception {
        MainActivity main = startApp();
        File dir = main.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        // Writes three one-byte files, one of which is not an mp3.
        for (String name : new String[]{"one.mp3", "two.mp3", "three.pcm"})
            Files.write(new File(dir, name).toPath(), new byte[]{1});
        shadowOf(main).clickMenuItem(R.id.action_myrecords);
        // Only the two mp3 files are listed.
        assertEquals("2 Songs", count(main));
        assertEquals("My records", ((TextView) main.findViewById(R.id.textMyOverTabs)).getText().toString());

        list(main).performItemClick(null, 1, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        String file = ((Song) list(main).getItemAtPosition(1)).getId();
        assertEquals(file, intent.getStringExtra("file"));
        // The player is given media info for the file, 1000 ms long, and the create listener
        // captures its shadow for the state checks.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mediaPlayer = shadow);
        ActivityController<PlayerMp3Activity> record = Robolectric.buildActivity(PlayerMp3Activity.class, intent).setup();
        assertEquals(ShadowMediaPlayer.State.STARTED, mediaPlayer.getState());
        record.pause().stop();
        assertEquals(ShadowMediaPlayer.State.STOPPED, mediaPlayer.getState());

        shadowOf(main).clickMenuItem(R.id.action_del_all_rec);
        // Delete-all counts every file in the folder, including the .pcm file, and afterwards the
        // full song list is shown again.
        assertEquals("Found: 3 file/s", ((TextView) dialog().findViewById(R.id.alertTitle)).getText().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, dir.list().length);
        assertEquals("14 Songs", count(main));
    }

    @Test
    public void notificationExtrasDoWhatTheirActionSays() throws Exception {
        // Parallel arrays: closes[i] says whether the screen finishes for actions[i].
        String[] actions = {"msg", "msglink", "link", "linknoclose", "close", "nothing", "forceclose"};
        boolean[] closes = {false, false, true, false, true, true, true};
        for (int i = 0; i < actions.length; i++) {
            Intent tap = new Intent(Intent.ACTION_VIEW).putExtra("title", "News").putExtra("message", "Hello")
                    .putExtra("link", "http://news.example").putExtra("action", actions[i]);
            MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
            assertEquals(actions[i], closes[i], main.isFinishing());
            // Only msg and msglink show the message dialog.
            if (i < 2) {
                assertEquals("Hello", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
                press(AlertDialog.BUTTON_NEUTRAL);
            }
            Intent opened = shadowOf(main).getNextStartedActivity();
            // Only msglink, link and linknoclose open the link.
            assertEquals(actions[i], i > 0 && i < 4 ? "http://news.example" : null, opened == null ? null : opened.getDataString());
        }
    }
}
