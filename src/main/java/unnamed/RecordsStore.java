/*
 * Lists the records folder and turns each .mp3 file into a song row whose id is the file path and
 * whose title is the name without extension.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The MP3 records that the player made, one item a file of the records folder.
 */
public class RecordsStore {
    private final List<Song> songs = new ArrayList<>();

    public void load(Context context) {
        songs.clear();
        File[] files = new File(new AppConfig().getRecordsDir(context)).listFiles();
        // listFiles() returns null if the folder is missing, leaving the list empty.
        if (files == null)
            return;
        for (File file : files) {
            String name = file.getName();
            // The suffix check is case-sensitive, so "take.MP3" is skipped; "take.mp3" becomes the
            // title "take".
            if (name.endsWith(".mp3"))
                songs.add(new Song(file.getPath(), name.substring(0, name.length() - 4), "", -1, false, true));
        }
    }

    public List<Song> getSongs() {
        return songs;
    }
}
