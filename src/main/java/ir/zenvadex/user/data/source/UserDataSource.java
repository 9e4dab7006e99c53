/*
 * Declares the stored and remote halves of the user data as two nested interfaces, plus one
 * callback pair for each asynchronous backend call. Each pair has a success method carrying the
 * call's one result and an onFailure carrying an ErrorModel, whose code and detail the use cases
 * turn into their own errors.
 */
package ir.zenvadex.user.data.source;

import ir.zenvadex.base.baseprovider.model.ErrorModel;
import ir.zenvadex.base.baseprovider.remote.SyncResult;
import ir.zenvadex.user.data.model.UserCheckHasValidOtpModel;
import ir.zenvadex.user.data.model.UserInfoResponseModel;

/**
 * The user: the stored login (token, profile, pending code request) and the backend calls.
 */
public interface UserDataSource {

    interface RegisterCallback {
        void callBack(String otpId);

        void onFailure(ErrorModel error);
    }

    /**
     * Shared by confirm and loginWithGoogle, since both answer with a user token.
     */
    interface VerifyCallback {
        void callBack(String token);

        void onFailure(ErrorModel error);
    }

    interface GetUserInfoCallback {
        void callBack(UserInfoResponseModel userInfo);

        void onFailure(ErrorModel error);
    }

    interface UpdateUserCallback {
        void callBack();

        void onFailure(ErrorModel error);
    }

    /**
     * Keeps the login between runs: the token, the refresh token and expiry, the saved profile,
     * the user name and the pending code request.
     */
    interface Local {
        void clearLogin();

        UserCheckHasValidOtpModel getHasValidOtp();

        UserInfoResponseModel getUserInfo();

        String getUserName();

        String getUserRefreshToken();

        String getUserToken();

        long getUserTokenExpire();

        boolean removeValidOtp();

        void saveUserInfo(UserInfoResponseModel userInfoResponseModel);

        void setHasValidOtp(UserCheckHasValidOtpModel userCheckHasValidOtpModel);

        void setUserName(String userName);

        void setUserRefreshToken(String userRefreshToken);

        void setUserToken(String userToken);

        void setUserTokenExpire(long userTokenExpire);
    }

    interface Remote {
        void confirm(String transactionId, String otpCode, String phoneNumber, VerifyCallback callback);

        void loginWithGoogle(String googleToken, VerifyCallback callback);

        void register(String phoneNumber, String hash, RegisterCallback callback);

        void updateUser(String email, String token, UpdateUserCallback callback);

        void getUserInfo(String token, GetUserInfoCallback callback);

        /**
         * Blocking form of the call above; GetUserInfo uses it and checks isSuccessful before it
         * reads the data.
         */
        SyncResult<UserInfoResponseModel> getUserInfo(String token);
    }
}
