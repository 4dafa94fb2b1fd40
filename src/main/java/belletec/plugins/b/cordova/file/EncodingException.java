package belletec.plugins.b.cordova.file;

/**
 * Encoding exception
 */
public class EncodingException extends Exception {

    /**
     * Constructor
     *
     * @param msg Message
     */
    public EncodingException(String msg) {
        // Checked exception; the message is passed on unchanged, without a cause.
        super(msg);
    }

}
