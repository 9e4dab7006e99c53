/*
 * Runs the client access check synchronously and, only when it passes, sends the Google id token
 * to the backend, then relays the user token or the error to the use-case callback. Access errors
 * keep their code and message; backend errors keep their code and use the ErrorModel detail as the
 * message. The token is not stored here, and the sync form is not supported.
 */
package ir.zenvadex.user.domain.usecase;

import ir.zenvadex.base.UseCase;
import ir.zenvadex.base.UseCaseError;
import ir.zenvadex.base.UseCaseHandler;
import ir.zenvadex.base.baseprovider.model.ErrorModel;
import ir.zenvadex.module.client.domain.usecase.CheckClientAccess;
import ir.zenvadex.user.data.source.UserDataSource;
import ir.zenvadex.user.data.source.UserRepository;

import static ir.zenvadex.helper.PreconditionsHelper.checkNotNull;

/**
 * Logs in with a Google id token; the answer is the user token. The client's access is checked
 * first.
 */
public class LoginWithGoogle extends UseCase<LoginWithGoogle.RequestValues, LoginWithGoogle.ResponseValue, LoginWithGoogle.ResponseError> {

    private final UserRepository userRepository;
    private final CheckClientAccess checkClientAccess;

    public LoginWithGoogle(UserRepository userRepository, CheckClientAccess checkClientAccess) {
        this.userRepository = checkNotNull(userRepository, "userRepository cannot be null!");
        this.checkClientAccess = checkNotNull(checkClientAccess, "checkClientAccess cannot be null!");
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        // Checked first so that a refused client never sends the Google token to the backend.
        CheckClientAccess.ResponseValue access = UseCaseHandler.getInstance().executeSync(checkClientAccess, new CheckClientAccess.RequestValues());
        if (access.getError() != null) {
            getUseCaseCallback().onError(new ResponseError(access.getError().getCode(), access.getError().getMessage()));
            return;
        }
        userRepository.loginWithGoogle(requestValues.getToken(), new UserDataSource.VerifyCallback() {
            @Override
            public void callBack(String token) {
                // The token delivered is the backend's user token, not the Google token that was
                // sent.
                getUseCaseCallback().onSuccess(new ResponseValue(token));
            }

            @Override
            public void onFailure(ErrorModel error) {
                getUseCaseCallback().onError(new ResponseError(error.getCode(), error.getDetail()));
            }
        });
    }

    @Override
    protected ResponseValue executeUseCaseSync(RequestValues requestValues) {
        // Always throws, so this use case can run only through the handler's asynchronous path.
        throw new UnsupportedOperationException("executeUseCaseSync not implemented");
    }

    public static class RequestValues implements UseCase.RequestValues {
        private final String token;

        public RequestValues(String token) {
            // No null check here, unlike Register's phone number; a null token is passed through
            // to the repository.
            this.token = token;
        }

        public String getToken() {
            return token;
        }
    }

    public static class ResponseValue implements UseCase.ResponseValue {
        /**
         * Holds the user token from the login answer, the same kind of token Confirm delivers.
         */
        private final String token;

        public ResponseValue(String token) {
            this.token = token;
        }

        public String getToken() {
            return token;
        }
    }

    public static class ResponseError extends UseCaseError {
        public ResponseError(int code, String message) {
            super(code, message);
        }
    }
}
