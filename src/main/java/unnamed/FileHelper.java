/*
 * Small file checks for the app's files dir and for a folder's size.
 */
package unnamed;

import android.content.Context;

import java.io.File;

public class FileHelper {
    /** @return True if the app's files dir holds the named file */
    public boolean fileExists(Context context, String name) {
        return new File(context.getFilesDir(), name).exists();
    }

    /** @return The number of files in the folder, 0 if there is none */
    public int countFiles(String dir) {
        String[] children = new File(dir).list();
        // list() returns null when the path is not a readable folder, which counts as 0 files.
        return children == null ? 0 : children.length;
    }
}
