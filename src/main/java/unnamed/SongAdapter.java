/*
 * Builds the rows of the song list from a fixed source list of songs. refresh() rebuilds the shown
 * list: it keeps the songs of the current category tab whose title or artist contains the filter,
 * sorts them by title if asked, and tells the list view to redraw. setFilter and sortBy only store
 * their values, so callers must call refresh() afterwards. getView fills each row from the shown
 * list and the AppConfig colours and sizes, and its favourite box writes through to a
 * FavouritesStore that is loaded at construction and again by reload().
 */
package unnamed;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import pms.karatube.MainActivity;
import pms.karatube.R;

/**
 * The rows of the song list: the songs of a list, less those that the search filter or the
 * current category tab leaves out, in the chosen order.
 */
public class SongAdapter extends BaseAdapter {

    /**
     * A null field means no sorting, so refresh keeps the order of the source list.
     */
    public static class SortOrder {
        private final String field;
        private final boolean ascending;

        SortOrder(String field, boolean ascending) {
            this.field = field;
            this.ascending = ascending;
        }

        public boolean isAscending() {
            return ascending;
        }
    }

    private final Context context;
    /**
     * The full source list. refresh reads it every time, so changes to it appear at the next
     * refresh.
     */
    private final List<Song> songs;
    /**
     * getCount, getItem and getView read this list. It is always replaced whole and never edited
     * in place, and it starts as an unfiltered, unsorted copy of all songs.
     */
    private List<Song> shown;
    private final FavouritesStore favourites = new FavouritesStore();
    private String filter = "";
    private SortOrder sortOrder = new SortOrder(null, true);

    public SongAdapter(Context context, List<Song> songs) {
        this.context = context;
        this.songs = songs;
        this.shown = new ArrayList<>(songs);
        favourites.load(context);
    }

    /** @param filter Lower-case text to find in the titles and artists; empty shows all songs */
    public void setFilter(String filter) {
        // Only stored here; refresh applies it. A null filter would make refresh throw, because
        // refresh calls isEmpty on it.
        this.filter = filter;
    }

    public void sortBy(String field, boolean ascending) {
        sortOrder = new SortOrder(field, ascending);
    }

    public SortOrder getSortOrder() {
        return sortOrder;
    }

    /** Applies the filter, the category of the current tab and the order to the list. */
    public void refresh() {
        int tab = AppRepository.getInstance().getCurrentTab();
        // Tabs 0 and 1 are not categories. From tab 2 on, tab n shows category n - 2, so tab 3
        // shows category 1, but only while the song list itself is shown; otherwise every song
        // passes.
        boolean byCategory = tab >= 2 && AppRepository.getInstance().isSongListShown();
        List<Song> result = new ArrayList<>();
        for (Song song : songs) {
            if (byCategory && song.getCategory() != tab - 2)
                continue;
            // Title and artist are lower-cased but the filter is not, so the filter must already
            // be lower-case to match; for example, "queen" matches the artist "Queen".
            if (filter.isEmpty() || song.getTitle().toLowerCase(Locale.getDefault()).contains(filter)
                    || song.getArtist().toLowerCase(Locale.getDefault()).contains(filter))
                result.add(song);
        }
        // Only the field "title" sorts. Any other field keeps the filtered source order.
        if ("title".equals(sortOrder.field)) {
            Comparator<Song> byTitle = new Comparator<Song>() {
                @Override
                public int compare(Song a, Song b) {
                    return a.getTitle().compareToIgnoreCase(b.getTitle());
                }
            };
            // Collections.sort is stable, so titles that are equal ignoring case keep their source
            // order. Ascending puts "Azzurro" before "Yesterday", and the reversed comparator puts
            // it after.
            Collections.sort(result, sortOrder.ascending ? byTitle : Collections.reverseOrder(byTitle));
        }
        // shown is replaced before the notification so that the list view reads the new count.
        shown = result;
        notifyDataSetChanged();
    }

    /** Draws the rows again, with the kept favourites and in the colours and sizes of the settings. */
    public void reload() {
        // Re-reads the kept favourites so that the boxes match what is stored. Colours and sizes
        // need no reload, because getView reads AppConfig on every draw.
        favourites.load(context);
        notifyDataSetChanged();
    }

    public void release() {
        // Empties the rows without touching the source list; a later refresh fills them again.
        shown = new ArrayList<>();
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Song getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the filter or the order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old views, so every text, colour, size, check state and
        // listener below must be set anew.
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.row_song, parent, false);
        final Song song = getItem(position);
        TextView title = row.findViewById(R.id.song_title);
        TextView artist = row.findViewById(R.id.song_artist);
        title.setText(song.getTitle());
        title.setTextColor(song.isSelected() ? AppConfig.accentColor : AppConfig.titleColor);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.titleTextSize);
        artist.setText(song.getArtist());
        artist.setTextColor(AppConfig.subtitleColor);
        artist.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.subtitleTextSize);

        final CheckBox favourite = row.findViewById(R.id.song_favourite);
        // Folders and mp3 records get no favourite box.
        favourite.setVisibility(song.isFolder() || song.isMp3() ? View.GONE : View.VISIBLE);
        favourite.setChecked(favourites.contains(song));
        favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box has already toggled itself when this runs. Without the reward the toggle
                // is undone and the unlock offer is shown, so nothing is stored.
                if (!AppRepository.getInstance().isRewardGranted()) {
                    favourite.setChecked(!favourite.isChecked());
                    MainActivity.getInstance().askUnlockFavourites();
                } else if (favourite.isChecked()) {
                    // With the reward, the box's new state decides whether the song is added to or
                    // removed from the kept favourites.
                    favourites.add(context, song);
                } else {
                    favourites.remove(context, song);
                }
            }
        });
        return row;
    }
}
