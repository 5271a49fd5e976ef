/*
 * Checked exception that carries only a message and adds no state of its own.
 */
package obdanex.exception;

public class PhotographException extends Exception {
    public PhotographException(String message) {
        super(message);
    }
}
