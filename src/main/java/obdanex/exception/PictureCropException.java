/*
 * Checked exception that holds a message string and adds nothing else.
 */
package obdanex.exception;

public class PictureCropException extends Exception {
    public PictureCropException(String message) {
        super(message);
    }
}
