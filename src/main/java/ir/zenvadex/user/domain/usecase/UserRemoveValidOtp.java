/*
 * Clears the stored code request without regard to its age. The boolean the repository returns is
 * passed back unchanged. Both entry points do the same work, and neither reports an error.
 */
package ir.zenvadex.user.domain.usecase;

import ir.zenvadex.base.UseCase;
import ir.zenvadex.user.data.source.UserRepository;

import static ir.zenvadex.helper.PreconditionsHelper.checkNotNull;

/**
 * Forgets the stored code request.
 */
public class UserRemoveValidOtp extends UseCase<UserRemoveValidOtp.RequestValues, UserRemoveValidOtp.ResponseValue, UseCase.ResponseError> {

    private final UserRepository userRepository;

    public UserRemoveValidOtp(UserRepository userRepository) {
        this.userRepository = checkNotNull(userRepository, "userRepository cannot be null!");
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        // The asynchronous path reports the synchronous result through onSuccess only.
        getUseCaseCallback().onSuccess(executeUseCaseSync(requestValues));
    }

    @Override
    protected ResponseValue executeUseCaseSync(RequestValues requestValues) {
        // What removed means is decided entirely by the repository's return value.
        return new ResponseValue(userRepository.removeValidOtp());
    }

    public static class RequestValues implements UseCase.RequestValues {
    }

    public static class ResponseValue implements UseCase.ResponseValue {
        private final boolean removed;

        public ResponseValue(boolean removed) {
            this.removed = removed;
        }

        public boolean isRemoved() {
            return removed;
        }
    }
}
