package cloud.dravenix.dravenix.jsonbean;

/**
 * The envelope of every server reply: {"exception": the reason, empty on success, "out": {...}}.
 * Gson fills the out type that each reply class names.
 */
public class Reply<O> {
    /**
     * Null when the key is missing, so test for null as well as empty.
     */
    private String exception;
    /**
     * Null on a reply without "out".
     */
    private O out;

    public String getException() {
        return exception;
    }

    public O getOut() {
        return out;
    }
}
