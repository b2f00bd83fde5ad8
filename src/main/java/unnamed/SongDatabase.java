/*
 * Reads and writes song list files in the line format above. load parses a UTF-8 stream into Song
 * objects and replaces the held list. save turns each video into a song and writes one line for
 * it.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import pms.karatube.model.Video;

/**
 * The songs of a list file: one song a line, "videoId|title|artist|category".
 */
public class SongDatabase {
    /**
     * The same list object is kept for the life of the database, so a list got from getSongs sees
     * every later load.
     */
    private final List<Song> songs = new ArrayList<>();

    public void load(InputStream in) throws IOException {
        List<Song> loaded = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // The -1 limit keeps trailing empty fields, so "id|t|a|" gives four fields and is
                // then skipped for its empty category. Fields beyond the fourth are ignored.
                String[] fields = line.split("\\|", -1);
                if (fields.length < 4)
                    continue;
                try {
                    loaded.add(new Song(fields[0], fields[1], fields[2], Integer.parseInt(fields[3].trim())));
                } catch (NumberFormatException e) {
                    // a line whose category is not a number is skipped, as one with too few fields
                }
            }
        }
        // The held list is replaced only after the whole stream has been read, so an IOException
        // leaves the old songs in place.
        songs.clear();
        songs.addAll(loaded);
    }

    public List<Song> getSongs() {
        return songs;
    }

    /**
     * Writes the videos in the list format.
     */
    public static void save(OutputStream out, List<? extends Video> videos) throws IOException {
        try (Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8)) {
            for (Video video : videos) {
                Song song = Song.of(video);
                writer.write(song.getId() + "|" + song.getTitle() + "|" + song.getArtist() + "|" + song.getCategory() + "\n");
            }
        }
    }
}
