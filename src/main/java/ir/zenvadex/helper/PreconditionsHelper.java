/*
 * Null guards return their argument, so a check can wrap an expression; null throws
 * NullPointerException, optionally carrying the String.valueOf text of the message.
 */
package ir.zenvadex.helper;

public final class PreconditionsHelper {

    private PreconditionsHelper() {
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }
}
