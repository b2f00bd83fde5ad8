/*
 * A song list row built on Video: a karaoke song with an artist and a category, a folder of the
 * Lists tab or an MP3 record, with a selection flag the list can set. Equality comes from Video,
 * so any two rows with the same id, even of different kinds, are equal, and the selection flag
 * plays no part in it.
 */
package unnamed;

import pms.karatube.model.Video;

/**
 * A row of the song list: a karaoke video with its artist and category, a folder of the Lists tab
 * or a recorded MP3 (whose id is its path).
 */
public class Song extends Video {
    private final String artist;
    private final int category;
    private final boolean folder;
    private final boolean mp3;
    private boolean selected = false;

    public Song(String id, String title, String artist, int category) {
        // An ordinary song, neither folder nor MP3.
        this(id, title, artist, category, false, false);
    }

    public Song(String id, String title, String artist, int category, boolean folder, boolean mp3) {
        super(id, title);
        this.artist = artist;
        this.category = category;
        this.folder = folder;
        this.mp3 = mp3;
    }

    /** @return The video itself if it is a song, else a song of it with no artist and category 0 */
    public static Song of(Video video) {
        // A song is returned as the same object; a plain Video with id "abc" and title "X" becomes
        // a new song "abc", "X", with empty artist and category 0.
        return video instanceof Song ? (Song) video : new Song(video.getVideoId(), video.getTitle(), "", 0);
    }

    public String getId() {
        return getVideoId();
    }

    public String getArtist() {
        return artist;
    }

    public int getCategory() {
        return category;
    }

    public boolean isFolder() {
        return folder;
    }

    public boolean isMp3() {
        return mp3;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        // The only field that changes after construction; it doesn't affect equals or hashCode.
        this.selected = selected;
    }
}
