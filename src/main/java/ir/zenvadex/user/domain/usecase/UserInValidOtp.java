/*
 * Answers true when no usable code request is stored, using the same age test as UserGetValidOtp.
 * As a side effect, it removes a stored record that has expired. A record that is still valid is
 * kept and gives false. The asynchronous path wraps the synchronous one and never fails.
 */
package ir.zenvadex.user.domain.usecase;

import ir.zenvadex.base.UseCase;
import ir.zenvadex.user.data.model.UserCheckHasValidOtpModel;
import ir.zenvadex.user.data.source.UserRepository;

import static ir.zenvadex.helper.PreconditionsHelper.checkNotNull;

/**
 * Whether no valid code request is stored; an expired one is forgotten.
 */
public class UserInValidOtp extends UseCase<UserInValidOtp.RequestValues, UserInValidOtp.ResponseValue, UseCase.ResponseError> {

    private final UserRepository userRepository;

    public UserInValidOtp(UserRepository userRepository) {
        this.userRepository = checkNotNull(userRepository, "userRepository cannot be null!");
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        getUseCaseCallback().onSuccess(executeUseCaseSync(requestValues));
    }

    @Override
    protected ResponseValue executeUseCaseSync(RequestValues requestValues) {
        UserCheckHasValidOtpModel otp = userRepository.getHasValidOtp();
        // A record inside the window returns false and is left untouched.
        if (UserGetValidOtp.isValid(otp)) {
            return new ResponseValue(false);
        }
        // Removal runs only when an expired record exists, so an empty store makes no repository
        // call.
        if (otp != null) {
            userRepository.removeValidOtp();
        }
        // Both the nothing-stored case and the just-removed expired case give true.
        return new ResponseValue(true);
    }

    public static class RequestValues implements UseCase.RequestValues {
    }

    public static class ResponseValue implements UseCase.ResponseValue {
        private final boolean invalid;

        public ResponseValue(boolean invalid) {
            this.invalid = invalid;
        }

        public boolean isInvalid() {
            return invalid;
        }
    }
}
