/*
 * Decodes an image file in two passes: the first reads only its size, and the second decodes at a
 * power-of-two subsample.
 */
package obdanex.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes a picture file into a bitmap of about the wanted size.
 */
public class DefaultImageLoadHandler {
    public Context context;

    public Bitmap load(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only outWidth and outHeight are filled in; no pixels are decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample while the next step would still keep the shorter side at least size.
        // For 1000x800 with size 200, this goes to 2 (400), then 4 (200), and stops before 8
        // (100).
        while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
