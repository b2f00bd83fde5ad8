/*
 * Draws a single line of text into a new bitmap sized to the text.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class IconRenderer {
    /** @return A bitmap just big enough for the text, drawn in the given size and colour */
    public static Bitmap textToBitmap(String text, int textSize, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.LEFT);
        // ascent() is negative, so its negation is the distance from the top to the baseline.
        float baseline = -paint.ascent();
        int width = (int) Math.ceil(paint.measureText(text));
        // Height is ascent plus descent, rounded up: an ascent of -14.8 and a descent of 3.9 give
        // 18.7, so 19 pixels.
        int height = (int) Math.ceil(baseline + paint.descent());
        // Empty text measures 0 wide; the size is kept at least 1 because createBitmap rejects a
        // zero size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 0, baseline, paint);
        return bitmap;
    }
}
