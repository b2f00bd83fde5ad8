/*
 * Sends plain text to another app through the system share sheet.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

public class ShareHelper {
    /** Opens the system share sheet with the text. */
    public void share(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // createChooser with a null title shows the picker every time, even when the user has a
        // default app.
        context.startActivity(Intent.createChooser(intent, null));
    }
}
