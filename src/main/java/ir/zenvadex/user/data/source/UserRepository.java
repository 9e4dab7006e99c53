/*
 * Single entry point for user data, routing each call either to a local store or to a remote
 * service, both given once at creation. Reads and writes of tokens, user name, expiry, cached user
 * info and the pending OTP go to the local side. Register, confirm, Google login, user update and
 * the token-based user info fetch go to the remote side. Remote calls first check their required
 * string arguments with PreconditionsHelper. Results come back through the callback passed in, or
 * through the returned SyncResult for the sync getUserInfo.
 */
package ir.zenvadex.user.data.source;

import ir.zenvadex.base.baseprovider.remote.SyncResult;
import ir.zenvadex.helper.PreconditionsHelper;
import ir.zenvadex.user.data.model.UserCheckHasValidOtpModel;
import ir.zenvadex.user.data.model.UserInfoResponseModel;

/**
 * Implements both data-source roles itself, so callers can hold one object for local and remote
 * work.
 */
public class UserRepository implements UserDataSource.Remote, UserDataSource.Local, UserDataSource {
    private static UserRepository instance;
    private final UserDataSource.Local local;
    private final UserDataSource.Remote remote;

    private UserRepository(UserDataSource.Local local, UserDataSource.Remote remote) {
        // The fields keep whatever checkNotNull returns, so both sources pass its check before the
        // object exists.
        this.local = PreconditionsHelper.checkNotNull(local);
        this.remote = PreconditionsHelper.checkNotNull(remote);
    }

    /**
     * Only the first call builds the repository; later calls return that instance and ignore their
     * local and remote arguments.
     */
    public static UserRepository getInstance(UserDataSource.Local local, UserDataSource.Remote remote) {
        if (instance == null) {
            instance = new UserRepository(local, remote);
        }
        return instance;
    }

    @Override
    public void clearLogin() {
        this.local.clearLogin();
    }

    @Override
    public void confirm(String transactionId, String otpCode, String phoneNumber, UserDataSource.VerifyCallback callback) {
        PreconditionsHelper.checkNotNull(transactionId);
        PreconditionsHelper.checkNotNull(otpCode);
        PreconditionsHelper.checkNotNull(phoneNumber);
        this.remote.confirm(transactionId, otpCode, phoneNumber, callback);
    }

    @Override
    public UserCheckHasValidOtpModel getHasValidOtp() {
        return this.local.getHasValidOtp();
    }

    @Override
    public UserInfoResponseModel getUserInfo() {
        return this.local.getUserInfo();
    }

    @Override
    public String getUserName() {
        return this.local.getUserName();
    }

    @Override
    public String getUserRefreshToken() {
        return this.local.getUserRefreshToken();
    }

    @Override
    public String getUserToken() {
        return this.local.getUserToken();
    }

    @Override
    public long getUserTokenExpire() {
        return this.local.getUserTokenExpire();
    }

    @Override
    public void loginWithGoogle(String googleToken, UserDataSource.VerifyCallback callback) {
        PreconditionsHelper.checkNotNull(googleToken);
        this.remote.loginWithGoogle(googleToken, callback);
    }

    @Override
    public void register(String phoneNumber, String hash, UserDataSource.RegisterCallback callback) {
        PreconditionsHelper.checkNotNull(phoneNumber);
        this.remote.register(phoneNumber, hash, callback);
    }

    @Override
    public boolean removeValidOtp() {
        return this.local.removeValidOtp();
    }

    @Override
    public void saveUserInfo(UserInfoResponseModel userInfoResponseModel) {
        this.local.saveUserInfo(userInfoResponseModel);
    }

    @Override
    public void setHasValidOtp(UserCheckHasValidOtpModel userCheckHasValidOtpModel) {
        this.local.setHasValidOtp(userCheckHasValidOtpModel);
    }

    @Override
    public void setUserName(String userName) {
        this.local.setUserName(userName);
    }

    @Override
    public void setUserRefreshToken(String userRefreshToken) {
        this.local.setUserRefreshToken(userRefreshToken);
    }

    @Override
    public void setUserToken(String userToken) {
        this.local.setUserToken(userToken);
    }

    @Override
    public void setUserTokenExpire(long userTokenExpire) {
        this.local.setUserTokenExpire(userTokenExpire);
    }

    @Override
    public void updateUser(String email, String token, UserDataSource.UpdateUserCallback callback) {
        PreconditionsHelper.checkNotNull(email);
        PreconditionsHelper.checkNotNull(token);
        this.remote.updateUser(email, token, callback);
    }

    @Override
    public void getUserInfo(String token, UserDataSource.GetUserInfoCallback callback) {
        PreconditionsHelper.checkNotNull(token);
        this.remote.getUserInfo(token, callback);
    }

    @Override
    public SyncResult<UserInfoResponseModel> getUserInfo(String token) {
        PreconditionsHelper.checkNotNull(token);
        return this.remote.getUserInfo(token);
    }
}
