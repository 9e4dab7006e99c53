/*
 * Answers whether someone is logged in from the stored token alone, with no backend call. The
 * async and sync forms give the same answer.
 */
package ir.zenvadex.user.domain.usecase;

import ir.zenvadex.base.UseCase;
import ir.zenvadex.user.data.source.UserRepository;

import static ir.zenvadex.helper.PreconditionsHelper.checkNotNull;

/**
 * Logged in means a user token is stored.
 */
public class CheckLogin extends UseCase<CheckLogin.RequestValues, CheckLogin.ResponseValue, UseCase.ResponseError> {

    private final UserRepository userRepository;

    public CheckLogin(UserRepository userRepository) {
        this.userRepository = checkNotNull(userRepository, "userRepository cannot be null!");
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        // Runs the sync form and hands its result straight to the callback, so this path never
        // reports an error.
        getUseCaseCallback().onSuccess(executeUseCaseSync(requestValues));
    }

    @Override
    protected ResponseValue executeUseCaseSync(RequestValues requestValues) {
        // Only null counts as logged out; an empty or expired token still gives true.
        return new ResponseValue(userRepository.getUserToken() != null);
    }

    public static class RequestValues implements UseCase.RequestValues {
    }

    public static class ResponseValue implements UseCase.ResponseValue {
        private final boolean login;

        public ResponseValue(boolean login) {
            this.login = login;
        }

        public boolean isLogin() {
            return login;
        }
    }
}
