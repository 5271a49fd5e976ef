/*
 * Names two picture sources: camera and gallery.
 */
package obdanex;

/**
 * Where the picker's title bar buttons lead: GALLERY while nothing is chosen, CAMERA once pictures
 * are chosen and can be handed back.
 */
public enum PictureFrom {
    CAMERA, GALLERY
}
