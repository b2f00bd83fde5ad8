/*
 * Downloads a newer song list into a temporary file, and only after HTTP 200 and a successful
 * rename replaces database.aes and saves the new version through AppConfig. Back on the UI thread
 * it reloads the shared SongDatabase from the new file and refreshes the list screen if one is
 * open.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.koushikdutta.ion.Ion;

import java.io.File;
import java.io.IOException;

import pms.karatube.MainActivity;

/**
 * Downloads a newer song list from the app server: execute(url, version). The list file and its
 * version are replaced only when the download completed; then the screen shows the new list.
 */
public class DatabaseDownloadTask extends AsyncTask<String, Void, Boolean> {
    private final Context context;

    public DatabaseDownloadTask(Context context) {
        // The application context keeps the task from holding an activity.
        this.context = context.getApplicationContext();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        File tmp = new File(context.getFilesDir(), "tmp_database.txt");
        try {
            // The download blocks this background thread until it completes; any other status
            // code, such as 404, or a failed rename leaves the old list and version in place.
            if (Ion.with(context).load(params[0]).write(tmp).withResponse().get().getHeaders().code() == 200
                    && tmp.renameTo(new File(context.getFilesDir(), "database.aes"))) {
                AppConfig.appVersionDB = Integer.parseInt(params[1]);
                new AppConfig().save(context);
                return true;
            }
        } catch (Exception e) {
            Log.e("karatube", "Song list download failed", e);
        }
        // Reached on every failure, so a partial download never stays on disk.
        tmp.delete();
        return false;
    }

    @Override
    protected void onPostExecute(Boolean done) {
        if (!done)
            return;
        try {
            AppRepository.getInstance().getSongDatabase().load(context.openFileInput("database.aes"));
            // MainActivity may be null when no list screen is open; the reloaded data is still
            // used the next time it shows.
            if (MainActivity.getInstance() != null)
                MainActivity.getInstance().showAllSongs();
        } catch (IOException e) {
            Log.e("karatube", "Can't read the new song list", e);
        }
    }
}
