// Stands in for a missing class of the Douyu open-API SDK (tv.douyu.uavsdk), whose other files are in the tree.
// Kind: working replacement (the server answered with an error code).
package tv.douyu.uavsdk.http.exceptions;

public class ServerException extends RuntimeException {

    private final int code;

    public ServerException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
