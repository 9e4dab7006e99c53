/*
 * A listener must be set with setOTPListener before broadcasts arrive; until then every broadcast
 * is dropped. When a broadcast is handled, its status picks the branch. On success, the message
 * text is scanned for a code. Every other outcome becomes an onError call with a localized
 * message.
 */
package ir.zenvadex.user.module.smsRetriever.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ir.zenvadex.payment.R;
import ir.zenvadex.user.module.smsRetriever.OTPReceivedCallbackListener;

/**
 * Receives the SMS Retriever broadcast: on success the listener gets the code (the first run of 4
 * to 6 digits of the message), otherwise the status code and an error message.
 */
public class GoogleSmsReceiver extends BroadcastReceiver {

    /**
     * find takes the first 4 to 6 digit run: in "code 48213 ref 7" that is "48213"; a 7-digit run
     * "1234567" gives "123456"; "12 34" gives no match.
     */
    private static final Pattern CODE = Pattern.compile("\\d{4,6}");
    private OTPReceivedCallbackListener otpListener;

    public void setOTPListener(OTPReceivedCallbackListener otpListener) {
        this.otpListener = otpListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // Broadcasts without a listener, without extras or with another action return silently,
        // with no error callback.
        if (otpListener == null || extras == null || !SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            return;
        }
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        // A missing status is treated as ERROR and so falls into the final branch.
        int statusCode = status == null ? CommonStatusCodes.ERROR : status.getStatusCode();
        if (statusCode == CommonStatusCodes.SUCCESS) {
            String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
            // A null message is scanned as an empty string, which finds nothing and leads to the
            // no-code error.
            Matcher code = CODE.matcher(message == null ? "" : message);
            if (code.find()) {
                otpListener.onReceived(code.group());
            } else {
                // A successful broadcast without a code is reported with ERROR rather than
                // SUCCESS, so the listener always gets a failure code here.
                otpListener.onError(CommonStatusCodes.ERROR, context.getString(R.string.zenvadex_sms_no_code));
            }
        } else if (statusCode == CommonStatusCodes.TIMEOUT) {
            // Only a timeout has its own message; every other status code shares the no-code text.
            otpListener.onError(statusCode, context.getString(R.string.zenvadex_sms_timeout));
        } else {
            otpListener.onError(statusCode, context.getString(R.string.zenvadex_sms_no_code));
        }
    }
}
