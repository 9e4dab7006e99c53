package ir.zenvadex.base.baseprovider.remote;

import ir.zenvadex.Config;
import ir.zenvadex.base.baseprovider.model.ErrorModel;
import ir.zenvadex.payment.R;

/**
 * The SDK's own error codes and their messages, and the HTTP status classes of backend errors.
 */
public final class ErrorHandler {

    /** No stored user token: the user is not logged in. */
    public static final int USER_TOKEN_NOT_FOUND = 403;
    /** The backend could not be reached. */
    public static final int NETWORK_ERROR = 1000;

    public enum HttpError {
        httpResponseClientErrorBadRequest, httpResponseClientErrorUnauthorized, httpResponseClientErrorForbidden,
        httpResponseClientErrorNotFound, httpResponseServerError, httpResponseUnknownError
    }

    private ErrorHandler() {
    }

    public static HttpError getHttpError(int code) {
        switch (code) {
            case 400:
                return HttpError.httpResponseClientErrorBadRequest;
            case 401:
                return HttpError.httpResponseClientErrorUnauthorized;
            case 403:
                return HttpError.httpResponseClientErrorForbidden;
            case 404:
                return HttpError.httpResponseClientErrorNotFound;
            default:
                return code >= 500 && code < 600 ? HttpError.httpResponseServerError : HttpError.httpResponseUnknownError;
        }
    }

    /**
     * The message resource of one of the SDK's codes; any other code gets the general message.
     */
    public static int getStringResource(int errorCode) {
        switch (errorCode) {
            case USER_TOKEN_NOT_FOUND:
                return R.string.zenvadex_error_not_logged_in;
            case NETWORK_ERROR:
                return R.string.zenvadex_error_network;
            case 1002:
                return R.string.zenvadex_error_otp_not_requested;
            case 1003:
                return R.string.zenvadex_error_otp_empty;
            default:
                return R.string.zenvadex_error_unknown;
        }
    }

    public static ErrorModel getUserTokenNotFound() {
        return get(USER_TOKEN_NOT_FOUND);
    }

    static ErrorModel get(int code) {
        return new ErrorModel(code, Config.getInstance().getContext().getString(getStringResource(code)));
    }
}
