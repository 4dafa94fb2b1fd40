package belletec.plugins.b.cordova.file;

/**
 * Type mismatch exception
 */
public class TypeMismatchException extends Exception {

    /**
     * Constructor
     *
     * @param msg
     *            Message
     */
    public TypeMismatchException(String msg) {
        // Checked exception; the message is passed on unchanged, without a cause.
        super(msg);
    }
}
