/*
 * Holds one picture pick's settings and callback as public mutable fields. a turns the picked
 * files into absolute path strings for the listener.
 */
package obdanex;

import android.app.Activity;

import java.io.File;
import java.util.ArrayList;

import obdanex.listener.OnPicturePickListener;

/**
 * One picture pick: how many pictures may be chosen, the wanted size, the activity that started
 * the pick and the listener that gets the result.
 */
public class PictureProcess {
    public int maxPictureCount;
    public int pictureWidth;
    public int pictureHeight;
    public Activity activity;
    public OnPicturePickListener pickListener;

    /**
     * Hands the files of a finished pick to the listener as paths.
     */
    public final void a(File[] files) {
        // The paths keep the order of the files, and an empty array gives an empty list.
        ArrayList<String> paths = new ArrayList<>();
        for (File file : files) {
            paths.add(file.getAbsolutePath());
        }
        // With a null listener, nothing is delivered.
        if (pickListener != null) {
            pickListener.h(paths);
        }
    }
}
