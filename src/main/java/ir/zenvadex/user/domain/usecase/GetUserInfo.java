/*
 * Picks a token, then runs a fixed chain in which any failure returns at once as a SonUserInfo
 * error: the access check, the users/me fetch, then BaasLogin with the token and the fetched user
 * id. Token and profile are written only after all three pass, so a failed step leaves the stored
 * login as it was. The async form runs the sync form on the calling thread and splits its result
 * by error code into success or error.
 */
package ir.zenvadex.user.domain.usecase;

import ir.zenvadex.base.UseCase;
import ir.zenvadex.base.UseCaseError;
import ir.zenvadex.base.UseCaseHandler;
import ir.zenvadex.base.baseprovider.remote.ErrorHandler;
import ir.zenvadex.base.baseprovider.remote.SyncResult;
import ir.zenvadex.module.client.domain.usecase.CheckClientAccess;
import ir.zenvadex.user.data.model.UserInfoResponseModel;
import ir.zenvadex.user.data.source.UserRepository;
import ir.zenvadex.user.domain.model.SonUserInfo;
import ir.zenvadex.user.domain.model.UserInfo;
import ir.zenvadex.user.domain.usecase.baas.BaasLogin;

import static ir.zenvadex.helper.PreconditionsHelper.checkNotNull;

/**
 * The profile of the user of a token (given, or the stored one) from users/me. A profile fetched
 * logs that user in: BaasLogin runs, then the token and the profile are stored. The local form
 * answers the stored login without a call. The sync form reports errors inside SonUserInfo.
 */
public class GetUserInfo extends UseCase<GetUserInfo.RequestValues, GetUserInfo.ResponseValue, GetUserInfo.ResponseError> {

    private final UserRepository userRepository;
    private final CheckClientAccess checkClientAccess;
    private final BaasLogin baasLogin;

    public GetUserInfo(UserRepository userRepository, CheckClientAccess checkClientAccess, BaasLogin baasLogin) {
        this.userRepository = checkNotNull(userRepository, "userRepository cannot be null!");
        this.checkClientAccess = checkNotNull(checkClientAccess, "checkClientAccess cannot be null!");
        this.baasLogin = checkNotNull(baasLogin, "baasLogin cannot be null!");
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        // Every return of the sync form carries a SonUserInfo with a non-null code, which is what
        // the branch below tests.
        SonUserInfo result = executeUseCaseSync(requestValues).getUserInfo();
        if (result.getErrorCode() == 0) {
            getUseCaseCallback().onSuccess(new ResponseValue(result));
        } else {
            getUseCaseCallback().onError(new ResponseError(result.getErrorCode(), result.getErrorMessage()));
        }
    }

    @Override
    protected ResponseValue executeUseCaseSync(RequestValues requestValues) {
        // A given token wins over the stored one. Only the no-argument and boolean requests leave
        // the token null, and so fall back to storage.
        String token = requestValues.getToken() != null ? requestValues.getToken() : userRepository.getUserToken();
        if (token == null) {
            // With neither a given nor a stored token nothing is called, and the error is
            // ErrorHandler's user-token-not-found one.
            return new ResponseValue(new SonUserInfo(ErrorHandler.getUserTokenNotFound().getCode(), ErrorHandler.getUserTokenNotFound().getDetail()));
        }
        // The local answer needs both a stored token and a stored profile. With a token but no
        // saved profile, a local request goes on to the backend just like RequestValues().
        if (requestValues.isLocal() && userRepository.getUserInfo() != null) {
            return new ResponseValue(new SonUserInfo(new UserInfo(userRepository.getUserInfo()), token));
        }

        UseCaseHandler handler = UseCaseHandler.getInstance();
        CheckClientAccess.ResponseValue access = handler.executeSync(checkClientAccess, new CheckClientAccess.RequestValues());
        if (access.getError() != null) {
            return new ResponseValue(new SonUserInfo(access.getError().getCode(), access.getError().getMessage()));
        }
        SyncResult<UserInfoResponseModel> profile = userRepository.getUserInfo(token);
        if (!profile.isSuccessful()) {
            return new ResponseValue(new SonUserInfo(profile.getError().getCode(), profile.getError().getDetail()));
        }
        // The id comes from the fetched profile, so the baas login uses the user the backend
        // reported for this token.
        BaasLogin.ResponseValue baas = handler.executeSync(baasLogin, new BaasLogin.RequestValues(token, profile.getData().getId()));
        if (!baas.isLogin()) {
            return new ResponseValue(new SonUserInfo(baas.getError().getCode(), baas.getError().getMessage()));
        }
        // When a token was passed in, this replaces the stored one, so fetching the profile for
        // another token switches the stored login to that user.
        userRepository.setUserToken(token);
        userRepository.saveUserInfo(profile.getData());
        return new ResponseValue(new SonUserInfo(new UserInfo(profile.getData()), token));
    }

    public static class RequestValues implements UseCase.RequestValues {
        private final String token;
        private final boolean local;

        /** The profile of the stored login, from the backend. */
        public RequestValues() {
            this(null, false);
        }

        /** The profile of the user of this token, from the backend. */
        public RequestValues(String token) {
            // Null is refused here because a null token would mean the stored login instead.
            this(checkNotNull(token, "token cannot be null!"), false);
        }

        /** With local, the stored profile of the stored login. */
        public RequestValues(boolean local) {
            // Passing false gives the same request as the no-argument constructor.
            this(null, local);
        }

        private RequestValues(String token, boolean local) {
            this.token = token;
            this.local = local;
        }

        public String getToken() {
            return token;
        }

        public boolean isLocal() {
            return local;
        }
    }

    public static class ResponseValue implements UseCase.ResponseValue {
        private final SonUserInfo userInfo;

        public ResponseValue(SonUserInfo userInfo) {
            this.userInfo = userInfo;
        }

        public SonUserInfo getUserInfo() {
            return userInfo;
        }
    }

    public static class ResponseError extends UseCaseError {
        public ResponseError(int code, String message) {
            super(code, message);
        }
    }
}
