package ir.zenvadex.user;

import ir.zenvadex.user.domain.model.SonUserInfo;

/**
 * Callbacks between the use-case adapters of this package and UserManager: an error as code and
 * message, or the one value of a success.
 */
public class MiddleInjection {

    public interface RegisterCallBack {
        void onError(int errorCode, String errorMessage);

        void oSuccess(String transactionId);
    }

    public interface ConfirmCallBack {
        void onError(int errorCode, String errorMessage);

        void oSuccess(String token);
    }

    public interface GetUserInfoCallBack {
        void onError(int errorCode, String errorMessage);

        void oSuccess(SonUserInfo userInfo);
    }
}
