/*
 * Looks up the stored code request and returns it only while it is younger than VALID_MILLIS. A
 * missing or expired record both come back as a null model. An expired record is left in the
 * repository; UserInValidOtp is the use case that clears it.
 */
package ir.zenvadex.user.domain.usecase;

import ir.zenvadex.base.UseCase;
import ir.zenvadex.user.data.model.UserCheckHasValidOtpModel;
import ir.zenvadex.user.data.source.UserRepository;

import static ir.zenvadex.helper.PreconditionsHelper.checkNotNull;

/**
 * The stored code request while it is valid (sent less than VALID_MILLIS ago), else null.
 */
public class UserGetValidOtp extends UseCase<UserGetValidOtp.RequestValues, UserGetValidOtp.ResponseValue, UseCase.ResponseError> {

    /** A code can be resent after 120 s; a request older than that is not resumed. */
    public static final long VALID_MILLIS = 120000;

    private final UserRepository userRepository;

    public UserGetValidOtp(UserRepository userRepository) {
        this.userRepository = checkNotNull(userRepository, "userRepository cannot be null!");
    }

    /**
     * Package-visible so that UserInValidOtp applies the same age rule. With createdAt 1,000,000:
     * at now 1,119,999 the difference is 119,999, which is valid; at 1,120,000 it is expired. A
     * null record is never valid.
     */
    static boolean isValid(UserCheckHasValidOtpModel otp) {
        return otp != null && System.currentTimeMillis() - otp.getCreatedAt() < VALID_MILLIS;
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        // Delivers the synchronous result through onSuccess; no error path exists.
        getUseCaseCallback().onSuccess(executeUseCaseSync(requestValues));
    }

    @Override
    protected ResponseValue executeUseCaseSync(RequestValues requestValues) {
        UserCheckHasValidOtpModel otp = userRepository.getHasValidOtp();
        // A null in the response means either that nothing is stored or that the stored record has
        // expired.
        return new ResponseValue(isValid(otp) ? otp : null);
    }

    public static class RequestValues implements UseCase.RequestValues {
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
