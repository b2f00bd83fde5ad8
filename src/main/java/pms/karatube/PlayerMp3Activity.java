/*
 * Plays one recorded MP3 whose path arrives in the "file" intent extra, and shows only the file's
 * name as the whole screen. onCreate prepares and starts the activity's single MediaPlayer, onStop
 * halts playback when the screen is hidden, and onDestroy releases it, so the player lives exactly
 * as long as the activity.
 */
package pms.karatube;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

/**
 * Plays a record, the MP3 file named by the "file" extra, until the screen is left.
 */
public class PlayerMp3Activity extends AppCompatActivity {
    private final MediaPlayer mediaPlayer = new MediaPlayer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File file = new File(getIntent().getStringExtra("file"));
        setTitle(R.string.my_records);
        TextView name = new TextView(this);
        name.setText(file.getName());
        name.setPadding(32, 32, 32, 32);
        setContentView(name);
        try {
            mediaPlayer.setDataSource(file.getPath());
            // prepare() is synchronous, so the UI thread waits here until the file is ready to
            // play; a bad or missing file ends in the IOException branch with nothing playing.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            Log.e("karatube", "Can't play " + file, e);
        }
    }

    @Override
    protected void onStop() {
        // stop() is only called while playing, so a player left unprepared by a failed onCreate is
        // not asked to stop.
        if (mediaPlayer.isPlaying())
            mediaPlayer.stop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // After release the player can't be used again, which holds because onDestroy is the
        // activity's last callback.
        mediaPlayer.release();
        super.onDestroy();
    }
}
