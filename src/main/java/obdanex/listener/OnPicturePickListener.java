/*
 * One-method callback interface whose single method takes a raw, untyped ArrayList.
 */
package obdanex.listener;

import java.util.ArrayList;

/**
 * Receives the paths of the pictures the user picked.
 */
public interface OnPicturePickListener {
    void h(ArrayList paths);
}
