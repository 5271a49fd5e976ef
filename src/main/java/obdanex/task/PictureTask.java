/*
 * Queries MediaStore for image file paths, newest first, and offers them as a whole list, filtered
 * to one folder, or grouped by folder. Each query is wrapped in Observable.fromCallable, runs on
 * the io scheduler and delivers on MAIN, so results reach subscribers on the main thread. Nothing
 * runs until subscribe is called. pictures does the shared scan, and d, c and folders post-process
 * its list.
 */
package obdanex.task;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * Reads the device's pictures from MediaStore, newest first, off the main thread; the result is
 * delivered on the main thread.
 */
public class PictureTask {

    /**
     * Wraps a main-looper Handler as an executor, so observeOn(MAIN) posts each emission to the
     * main thread's queue.
     */
    public static final Scheduler MAIN = Schedulers.from(new Executor() {
        public final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    });

    /**
     * Paths of all pictures.
     */
    public static Observable<List<String>> d(final ContentResolver resolver) {
        return load(new Callable<List<String>>() {
            @Override
            public List<String> call() {
                return pictures(resolver);
            }
        });
    }

    /**
     * Paths of the pictures in one folder.
     */
    public static Observable<List<String>> c(final ContentResolver resolver, final String folder) {
        return load(new Callable<List<String>>() {
            @Override
            public List<String> call() {
                List<String> paths = new ArrayList<>();
                for (String path : pictures(resolver)) {
                    // Compares getParent exactly, so only pictures directly inside folder match,
                    // not those in subfolders: /a/b/x.jpg belongs to /a/b but not to /a.
                    if (folder.equals(new File(path).getParent())) {
                        paths.add(path);
                    }
                }
                return paths;
            }
        });
    }

    /**
     * The folders that hold pictures, each as its path and the paths of its pictures.
     */
    public static Observable<LinkedHashMap<String, List<String>>> folders(final ContentResolver resolver) {
        return Observable.fromCallable(new Callable<LinkedHashMap<String, List<String>>>() {
            @Override
            public LinkedHashMap<String, List<String>> call() {
                // Keeps folders in the order their first, and so newest, picture appears; each
                // folder's list also stays newest first.
                LinkedHashMap<String, List<String>> folders = new LinkedHashMap<>();
                for (String path : pictures(resolver)) {
                    String folder = new File(path).getParent();
                    // A key is created only when a path is about to be added, so no folder ever
                    // maps to an empty list.
                    if (!folders.containsKey(folder)) {
                        folders.put(folder, new ArrayList<String>());
                    }
                    folders.get(folder).add(path);
                }
                return folders;
            }
        }).subscribeOn(Schedulers.io()).observeOn(MAIN);
    }

    /**
     * Shared wiring for the list queries: build on io, deliver on MAIN.
     */
    public static Observable<List<String>> load(Callable<List<String>> query) {
        return Observable.fromCallable(query).subscribeOn(Schedulers.io()).observeOn(MAIN);
    }

    public static List<String> pictures(ContentResolver resolver) {
        List<String> paths = new ArrayList<>();
        // Asks only for the DATA column, sorted by DATE_ADDED descending, which is why every list
        // here is newest first.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor gives an empty list rather than an error.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Drops rows with no path or whose file is gone from disk, so entries that no
                // longer match real files never reach callers.
                if (path != null && new File(path).exists()) {
                    paths.add(path);
                }
            }
            cursor.close();
        }
        return paths;
    }
}
