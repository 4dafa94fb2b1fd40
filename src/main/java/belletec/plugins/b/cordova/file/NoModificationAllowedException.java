package belletec.plugins.b.cordova.file;

/**
 * No modification allowed exception
 */
public class NoModificationAllowedException extends Exception {

    /**
     * Constructor
     *
     * @param msg
     *            Message
     */
    public NoModificationAllowedException(String msg) {
        // Checked exception; the message is passed on unchanged, without a cause.
        super(msg);
    }
}
