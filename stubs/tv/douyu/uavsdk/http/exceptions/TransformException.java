// Stands in for a missing class of the Douyu open-API SDK (tv.douyu.uavsdk), whose other files are in the tree.
// Kind: working replacement (an answer could not be read).
package tv.douyu.uavsdk.http.exceptions;

public class TransformException extends RuntimeException {

    public TransformException(String message, Throwable cause) {
        super(message, cause);
    }
}
