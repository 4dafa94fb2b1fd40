/*
 * Checked exception that carries only a message, signalling that the target file already exists.
 */
package belletec.plugins.b.cordova.file;

/**
 * FileExistsException
 */
public class FileExistsException extends Exception {

    /**
     * Constructor
     */

    public FileExistsException(String msg) {
        super(msg);
    }
}
