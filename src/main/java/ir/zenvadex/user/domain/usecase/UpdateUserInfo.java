/*
 * Changes the user's email through an asynchronous, callback-driven flow. It first checks that a
 * stored token exists. It then runs the CheckClientAccess use case synchronously through the
 * shared UseCaseHandler. Only after that does it ask the repository to send the update. Every
 * failure reaches the caller as a GetUserInfo.ResponseError, so callers handle one error type for
 * both use cases. Only the asynchronous entry point works; the synchronous one always throws.
 */
package ir.zenvadex.user.domain.usecase;

import ir.zenvadex.base.UseCase;
import ir.zenvadex.base.UseCaseHandler;
import ir.zenvadex.base.baseprovider.model.ErrorModel;
import ir.zenvadex.base.baseprovider.remote.ErrorHandler;
import ir.zenvadex.module.client.domain.usecase.CheckClientAccess;
import ir.zenvadex.user.data.source.UserDataSource;
import ir.zenvadex.user.data.source.UserRepository;

import static ir.zenvadex.helper.PreconditionsHelper.checkNotNull;

/**
 * Sets the logged-in user's email at the backend (users/me PUT with the stored user token).
 */
public class UpdateUserInfo extends UseCase<UpdateUserInfo.RequestValues, UpdateUserInfo.ResponseValue, GetUserInfo.ResponseError> {

    /**
     * Holds the stored token and performs the update call.
     */
    private final UserRepository userRepository;
    private final CheckClientAccess checkClientAccess;

    public UpdateUserInfo(UserRepository userRepository, CheckClientAccess checkClientAccess) {
        this.userRepository = checkNotNull(userRepository, "userRepository cannot be null!");
        this.checkClientAccess = checkNotNull(checkClientAccess, "checkClientAccess cannot be null!");
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        // A missing token ends the call before the access check and before any network request,
        // using the token-not-found error.
        String token = userRepository.getUserToken();
        if (token == null) {
            fail(ErrorHandler.getUserTokenNotFound());
            return;
        }
        // executeSync blocks until the access check returns; its result carries an error object
        // rather than invoking a callback, so it is tested inline here.
        CheckClientAccess.ResponseValue access = UseCaseHandler.getInstance().executeSync(checkClientAccess, new CheckClientAccess.RequestValues());
        if (access.getError() != null) {
            // The access error's code and message are copied as they are, whereas repository
            // failures go through fail, which reads the ErrorModel's detail instead.
            getUseCaseCallback().onError(new GetUserInfo.ResponseError(access.getError().getCode(), access.getError().getMessage()));
            return;
        }
        // The email is passed first and the token second; executeUseCase returns at once, and
        // success or failure is reported later from this callback.
        userRepository.updateUser(requestValues.email, token, new UserDataSource.UpdateUserCallback() {
            @Override
            public void callBack() {
                getUseCaseCallback().onSuccess(new ResponseValue());
            }

            @Override
            public void onFailure(ErrorModel error) {
                fail(error);
            }
        });
    }

    /**
     * Shared by the missing-token case and the update failure, so both map an ErrorModel's code
     * and detail the same way.
     */
    private void fail(ErrorModel error) {
        getUseCaseCallback().onError(new GetUserInfo.ResponseError(error.getCode(), error.getDetail()));
    }

    @Override
    protected ResponseValue executeUseCaseSync(RequestValues requestValues) {
        // Callers must use the asynchronous path; a synchronous execute of this use case ends in
        // UnsupportedOperationException.
        throw new UnsupportedOperationException("executeUseCaseSync not implemented");
    }

    public static class RequestValues implements UseCase.RequestValues {
        final String email;

        public RequestValues(String email) {
            // A null email is refused when the request is built, before any work runs.
            this.email = checkNotNull(email, "email cannot be null!");
        }
    }

    public static class ResponseValue implements UseCase.ResponseValue {
    }
}
