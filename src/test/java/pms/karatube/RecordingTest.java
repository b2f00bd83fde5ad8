/*
 * Robolectric tests of recording over the playing video: the microphone and storage permissions,
 * the options dialog, the lowered music volume, and the raw .pcm file that later becomes an .mp3
 * in the app's Music folder. record() fills the dialog and feeds random bytes through
 * ShadowAudioRecord as the microphone. It then checks that the .pcm holds exactly those bytes, and
 * saved() waits for the conversion. open() taps two songs but plays the first, so Azzurro plays
 * with Billie Jean next.
 */
package pms.karatube;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.media.AudioManager.STREAM_MUSIC;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;

import pms.karatube.gui.YouTubePlayerActivity;

public class RecordingTest extends AppTest {
    /**
     * Order matters, as assertArrayEquals compares this with the permissions the app requests.
     */
    private static final String[] PERMS = {RECORD_AUDIO, WRITE_EXTERNAL_STORAGE};
    private final byte[] voice = new byte[44100];
    private MainActivity main;
    private YouTubePlayerActivity p;

    private void open() throws Exception {
        main = startApp();
        ListView list = main.findViewById(R.id.listView1);
        list.performItemClick(null, 0, 0);
        var first = shadowOf(main).getNextStartedActivity();
        // This tap only queues Billie Jean, because the player is built from the first tap's
        // intent.
        list.performItemClick(null, 1, 1);
        p = Robolectric.buildActivity(YouTubePlayerActivity.class, first).setup().get();
    }

    private static void idle(long millis) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    private java.io.File[] files(String ext) {
        return p.getExternalFilesDir("Music").listFiles((d, name) -> name.endsWith(ext));
    }

    private void record(boolean lower, int level, boolean begin) throws Exception {
        p.findViewById(R.id.start_record).performClick();
        var d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) d.findViewById(R.id.check_lower_volume)).setChecked(lower);
        ((SeekBar) d.findViewById(R.id.seek_volume)).setProgress(level);
        ((CheckBox) d.findViewById(R.id.check_records_begin)).setChecked(begin);
        new java.util.Random().nextBytes(voice);
        var mic = new java.io.ByteArrayInputStream(voice);
        // An empty source parks 1 ms and returns 0, so the recording thread polls slowly instead
        // of spinning. Math.max turns end of stream (-1) into 0 bytes, because negative results
        // are AudioRecord error codes, as the dead-object test uses.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            public int readInByteArray(byte[] b, int off, int size, boolean blocking) {
                if (mic.available() == 0)
                    java.util.concurrent.locks.LockSupport.parkNanos(1000000);
                return Math.max(0, mic.read(b, off, size));
            }
        });
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(700);
        var pcm = files(".pcm")[0].toPath();
        // The file grows while the recording runs, so the comparison waits until all 44100 bytes
        // have landed.
        waitUntil(() -> pcm.toFile().length() == voice.length);
        assertArrayEquals(voice, Files.readAllBytes(pcm));
    }

    private void saved(int records) throws Exception {
        waitUntil(() -> files(".pcm").length == 0 && files(".mp3").length == records);
        // Both counts go in one string so that a failure shows them together.
        assertEquals(records + " 0", files(".mp3").length + " " + files(".pcm").length);
        for (var mp3 : files(".mp3")) {
            byte[] b = Files.readAllBytes(mp3.toPath());
            // Each MP3 must be larger than 44100 / 8 = 5512 bytes. It must also start with an MPEG
            // frame sync (0xFF, then a byte with its high four bits set) or an ID3 tag.
            assertTrue(b.length > voice.length / 8 && (b[0] == -1 && (b[1] & 0xF0) == 0xF0 || new String(b, 0, 3).equals("ID3")));
        }
    }

    @Test
    public void recordAsksForPermissionsAndARefusalLeadsToSettings() throws Exception {
        open();
        p.findViewById(R.id.start_record).performClick();
        var request = shadowOf(p).getLastRequestedPermission();
        assertArrayEquals(PERMS, request.requestedPermissions);
        // Result 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED. Both granted gives the
        // go-ahead message. One denied gives a dialog whose positive button opens the app's system
        // settings page.
        p.onRequestPermissionsResult(request.requestCode, PERMS, new int[]{0, 0});
        assertEquals("Now you can record.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        p.onRequestPermissionsResult(request.requestCode, PERMS, new int[]{0, -1});
        assertEquals(p.getString(R.string.no_permission_record_storage), "" + ((TextView) dialog().findViewById(android.R.id.message)).getText());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(p).getNextStartedActivity().getAction());
    }

    @Test
    public void aMicrophoneErrorEndsTheRecording() throws Exception {
        open();
        shadowOf(p.getApplication()).grantPermissions(PERMS);
        p.findViewById(R.id.start_record).performClick();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            public int readInByteArray(byte[] b, int off, int size, boolean blocking) {
                // Every read fails, and the recording is expected to end with the info dialog and
                // the play and queue buttons enabled again.
                return android.media.AudioRecord.ERROR_DEAD_OBJECT;
            }
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof pms.karatube.gui.VideoInfoDialog);
        assertTrue(p.findViewById(R.id.play_video).isEnabled() && p.findViewById(R.id.show_queue).isEnabled());
    }

    @Test
    public void recordsStoppedByButtonBackOrVideoEndBecomeMp3sInMyRecords() throws Exception {
        open();
        shadowOf(p.getApplication()).grantPermissions(PERMS);
        // Full music volume and 5 s of play set up the checks: level 20 with lowering must leave a
        // fifth of the maximum, and recording from the beginning must restart the video at 00:00.
        var audio = p.getApplicationContext().getSystemService(android.media.AudioManager.class);
        int max = audio.getStreamMaxVolume(STREAM_MUSIC);
        audio.setStreamVolume(STREAM_MUSIC, max, 0);
        idle(5000);

        record(true, 20, true);
        assertEquals(max / 5, audio.getStreamVolume(STREAM_MUSIC));
        assertEquals("00:00", "" + ((TextView) p.findViewById(R.id.elapsed_time)).getText());
        // A second click stops the recording and must restore the volume.
        p.findViewById(R.id.start_record).performClick();
        assertEquals(max, audio.getStreamVolume(STREAM_MUSIC));
        saved(1);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof pms.karatube.gui.VideoInfoDialog);
        var info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Azzurro: " + p.getString(R.string.record_saved), shadowOf(info).getTitle() + ": " + shadowOf(info).getMessage());
        info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals("Next: Billie Jean", "" + ((TextView) p.findViewById(R.id.next_title)).getText());
        assertTrue(p.findViewById(R.id.next_video).isEnabled());

        // Without lowering or restarting, the volume stays at maximum and the video goes on to
        // 00:01. The dialog's choices are kept in the default preferences.
        record(false, 50, false);
        var prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(p).getAll();
        assertEquals("50 false false",
                prefs.get("key_record_level_volume") + " " + prefs.get("key_record_adjust_volume") + " " + prefs.get("key_record_from_begin"));
        assertEquals(max, audio.getStreamVolume(STREAM_MUSIC));
        assertEquals("00:01", "" + ((TextView) p.findViewById(R.id.elapsed_time)).getText());
        // Back stops a recording but keeps the player open.
        p.onBackPressed();
        assertFalse(p.isFinishing());
        saved(2);

        record(false, 50, false);
        // Letting 180 s run out ends the video, which ends the third recording.
        idle(180000);
        saved(3);
        shadowOf(main).clickMenuItem(R.id.action_myrecords);
        assertEquals(3, ((ListView) main.findViewById(R.id.listView1)).getCount());
    }
}
