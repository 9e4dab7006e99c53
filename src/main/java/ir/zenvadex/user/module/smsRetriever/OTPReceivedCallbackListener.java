package ir.zenvadex.user.module.smsRetriever;

/**
 * Told the code read from the login SMS, or why none was read.
 */
public interface OTPReceivedCallbackListener {
    void onReceived(String otp);

    void onError(int errorCode, String errorMessage);
}
