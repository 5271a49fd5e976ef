/*
 * Computes where to draw an image inside a view: an image larger than the view in either dimension
 * is scaled down by the tighter ratio, a smaller one keeps its size, and the result is centred.
 */
package obdanex.utils;

import android.graphics.Rect;

public class ImageViewUtil {
    /**
     * Computes the rect of an image shrunk to fit inside the view, keeping its
     * aspect ratio, centered in the view.
     */
    public static Rect computeFitRect(int imageWidth, int imageHeight, int viewWidth, int viewHeight) {
        // scaledWidth and scaledHeight first hold the scale ratios
        double scaledWidth;
        if (viewWidth < imageWidth) {
            scaledWidth = ((double) viewWidth / imageWidth);
        } else {
            scaledWidth = Double.POSITIVE_INFINITY;
        }
        double scaledHeight;
        if (viewHeight < imageHeight) {
          scaledHeight  = ((double) viewHeight / imageHeight);
        } else {
            scaledHeight = Double.POSITIVE_INFINITY;
        }
        // Both infinite means the image already fits, so its own size is kept. Otherwise the
        // smaller ratio wins: a 400x200 image in a 200x200 view gives ratios 0.5 and infinity, so
        // the width becomes 200 and the height 100.
        if (scaledWidth == Double.POSITIVE_INFINITY && scaledHeight == Double.POSITIVE_INFINITY) {
            scaledWidth = imageWidth;
            scaledHeight = imageHeight;
        } else
            if (scaledWidth <= scaledHeight) {
            scaledWidth = viewWidth;
            scaledHeight = imageHeight * scaledWidth / imageWidth;
        } else {
            double targetHeight = viewHeight;
            scaledWidth = imageWidth * targetHeight / imageHeight;
            scaledHeight = targetHeight;
        }
        int left, top;
        // For that example the width equals viewWidth, so left is 0 and top is round(100/2) = 50,
        // giving Rect(0, 50, 200, 150).
        if (scaledWidth == viewWidth) {
            left = 0;
            top = (int) Math.round((viewHeight - scaledHeight) / 2.0);
        } else if (scaledHeight == viewHeight) {
            left = (int) Math.round((viewWidth - scaledWidth) / 2.0);
            top = 0;
        } else {
            // Reached when the image fits unscaled: a 100x50 image in a 200x200 view gives left 50
            // and top 75, so Rect(50, 75, 150, 125).
            left = (int) Math.round((viewWidth - scaledWidth) / 2.0);
            top = (int) Math.round((viewHeight - scaledHeight) / 2.0);
        }
        return new Rect(left, top, left + (int) Math.ceil(scaledWidth), top + (int) Math.ceil(scaledHeight));
    }
}
