/*
 * Checked exception that carries only a message describing a rejected modification.
 */
package belletec.plugins.b.cordova.file;

/**
 * InvalidModificationException
 *
 */
public class InvalidModificationException extends Exception {

    /**
     * Constructor
     */
    public InvalidModificationException(String message) {
        super(message);
    }
}
