/*
 * Queues thumbnail decodes on a two-thread pool and posts each bitmap back through its view. The
 * weak map records the latest path asked of each view, so a reused view drops stale results and
 * views can still be collected. loadHandler must be set before display runs.
 */
package obdanex.task;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows thumbnails of picture files in image views, decoding them off the main thread. A view
 * that is reused for another picture shows only the newest one.
 */
public class ImageLoadTask {
    public static ImageLoadTask instance;
    public DefaultImageLoadHandler loadHandler;
    public final ExecutorService executor = Executors.newFixedThreadPool(2);
    public final Map<ImageView, String> shown = new WeakHashMap<>();

    public final void display(final String path, final ImageView view, final int size) {
        shown.put(view, path);
        // The old picture is cleared at once, so a recycled view does not show its previous item
        // while the new one decodes.
        view.setImageDrawable(null);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadHandler.load(path, size);
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        // Drops the bitmap if the view was given a different path while this one
                        // was decoding.
                        if (path.equals(shown.get(view))) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }
}
