/*
 * Records a verification-code request that was just sent. The repository keeps it so that a later
 * register or confirm step can find it. The saved model's creation time is what UserGetValidOtp
 * and UserInValidOtp measure its age against. Both entry points do the same work, and neither
 * reports an error.
 */
package ir.zenvadex.user.domain.usecase;

import ir.zenvadex.base.UseCase;
import ir.zenvadex.user.data.model.UserCheckHasValidOtpModel;
import ir.zenvadex.user.data.source.UserRepository;

import static ir.zenvadex.helper.PreconditionsHelper.checkNotNull;

/**
 * Stores a code request just sent (its transaction and phone number, stamped now), so a register
 * or confirm can resume it.
 */
public class UserCreateValidOtp extends UseCase<UserCreateValidOtp.RequestValues, UserCreateValidOtp.ResponseValue, UseCase.ResponseError> {

    private final UserRepository userRepository;

    public UserCreateValidOtp(UserRepository userRepository) {
        this.userRepository = checkNotNull(userRepository, "userRepository cannot be null!");
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        // The asynchronous path simply delivers the synchronous result, so the callback only ever
        // sees onSuccess.
        getUseCaseCallback().onSuccess(executeUseCaseSync(requestValues));
    }

    @Override
    protected ResponseValue executeUseCaseSync(RequestValues requestValues) {
        UserCheckHasValidOtpModel otp = new UserCheckHasValidOtpModel();
        otp.setTransactionId(requestValues.transactionId);
        otp.setPhoneNumber(requestValues.phoneNumber);
        // The wall-clock time in milliseconds starts the validity window; stored at t = 5,000,000,
        // the record counts as valid up to 5,119,999.
        otp.setCreatedAt(System.currentTimeMillis());
        // The record is handed to the repository before the response is built, so a failure there
        // leaves no success reported.
        userRepository.setHasValidOtp(otp);
        // The response holds the same model instance that was handed to the repository.
        return new ResponseValue(otp);
    }

    public static class RequestValues implements UseCase.RequestValues {
        final String transactionId;
        final String phoneNumber;

        public RequestValues(String transactionId, String phoneNumber) {
            // Both values are required; a null transaction id or phone number fails construction.
            this.transactionId = checkNotNull(transactionId, "transactionId cannot be null!");
            this.phoneNumber = checkNotNull(phoneNumber, "phoneNumber cannot be null!");
        }
    }

    public static class ResponseValue implements UseCase.ResponseValue {
        private final UserCheckHasValidOtpModel otp;

        public ResponseValue(UserCheckHasValidOtpModel otp) {
            this.otp = otp;
        }

        public UserCheckHasValidOtpModel getOtp() {
            return otp;
        }
    }
}
