/*
 * An exception that carries an IabResult. Constructors that take a code and a message build the
 * result first, and the result's message becomes the exception message.
 */
package ir.zenvadex.util;

public class IabException extends Exception {
    IabResult mResult;

    public IabException(IabResult response) {
        this(response, null);
    }

    public IabException(int code, String message) {
        this(new IabResult(code, message));
    }

    /**
     * The response must not be null, because its message is read in the super call.
     */
    public IabException(IabResult response, Exception cause) {
        super(response.getMessage(), cause);
        mResult = response;
    }

    public IabException(int code, String message, Exception cause) {
        this(new IabResult(code, message), cause);
    }

    /**
     * Returns the result represented by this exception
     */
    public IabResult getResult() {
        return mResult;
    }
}
