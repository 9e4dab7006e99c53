/*
 * Reads the stored user token with no backend call, in both the async and sync forms, and never
 * reports an error.
 */
package ir.zenvadex.user.domain.usecase;

import ir.zenvadex.base.UseCase;
import ir.zenvadex.user.data.source.UserRepository;

import static ir.zenvadex.helper.PreconditionsHelper.checkNotNull;

/**
 * The stored user token, or null when nobody is logged in.
 */
public class GetUserToken extends UseCase<GetUserToken.RequestValues, GetUserToken.ResponseValue, UseCase.ResponseError> {

    private final UserRepository userRepository;

    public GetUserToken(UserRepository userRepository) {
        this.userRepository = checkNotNull(userRepository, "userRepository cannot be null!");
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        // The async path runs the sync read and hands its value on, so a missing token arrives as
        // a success carrying null, not as an error.
        getUseCaseCallback().onSuccess(executeUseCaseSync(requestValues));
    }

    @Override
    protected ResponseValue executeUseCaseSync(RequestValues requestValues) {
        return new ResponseValue(userRepository.getUserToken());
    }

    public static class RequestValues implements UseCase.RequestValues {
    }

    public static class ResponseValue implements UseCase.ResponseValue {
        /**
         * Null here means no token is stored, so callers must check for it before use.
         */
        private final String userToken;

        public ResponseValue(String userToken) {
            this.userToken = userToken;
        }

        public String getUserToken() {
            return userToken;
        }
    }
}
