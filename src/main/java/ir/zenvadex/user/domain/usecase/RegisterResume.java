/*
 * Looks at the stored code request before asking for a new code. The reuse test comes first; if it
 * fails, the old request is removed, then Register runs through the handler, and on success the
 * new transaction and number are stored before the answer is passed on. Errors from Register are
 * relayed unchanged.
 */
package ir.zenvadex.user.domain.usecase;

import ir.zenvadex.base.UseCase;
import ir.zenvadex.base.UseCaseHandler;
import ir.zenvadex.user.data.model.UserCheckHasValidOtpModel;
import ir.zenvadex.user.data.source.UserRepository;

import static ir.zenvadex.helper.PreconditionsHelper.checkNotNull;

/**
 * Register that resumes: while a stored code request for the same number is valid its transaction
 * is the answer and no new code is sent; otherwise Register runs and its request is stored.
 */
public class RegisterResume extends UseCase<Register.RequestValues, Register.ResponseValue, Register.ResponseError> {

    private final UserRepository userRepository;
    private final Register register;
    private final UserCreateValidOtp createValidOtp;
    private final UserRemoveValidOtp removeValidOtp;

    public RegisterResume(UserRepository userRepository, Register register, UserCreateValidOtp createValidOtp, UserRemoveValidOtp removeValidOtp) {
        this.userRepository = checkNotNull(userRepository, "userRepository cannot be null!");
        this.register = checkNotNull(register, "register cannot be null!");
        this.createValidOtp = checkNotNull(createValidOtp, "createValidOtp cannot be null!");
        this.removeValidOtp = checkNotNull(removeValidOtp, "removeValidOtp cannot be null!");
    }

    @Override
    protected void executeUseCase(final Register.RequestValues requestValues) {
        final UseCaseHandler handler = UseCaseHandler.getInstance();
        UserCheckHasValidOtpModel otp = userRepository.getHasValidOtp();
        // Example: with a valid request stored for number A, a call for A returns A's transaction
        // with no backend call, while a call for B falls through and replaces it. The requested
        // number is never null, because Register.RequestValues refuses null, so equals can be
        // called on it.
        if (UserGetValidOtp.isValid(otp) && requestValues.getPhoneNumber().equals(otp.getPhoneNumber())) {
            getUseCaseCallback().onSuccess(new Register.ResponseValue(otp.getTransactionId()));
            return;
        }
        // The old request is removed before the new register call, so if that call fails no
        // request is left stored.
        handler.executeSync(removeValidOtp, new UserRemoveValidOtp.RequestValues());
        handler.execute(register, requestValues, new UseCaseCallback<Register.ResponseValue, Register.ResponseError>() {
            @Override
            public void onSuccess(Register.ResponseValue response) {
                // Stored before the success is relayed, so a ConfirmResume started from that
                // callback finds the new request.
                handler.executeSync(createValidOtp, new UserCreateValidOtp.RequestValues(response.getTransactionId(), requestValues.getPhoneNumber()));
                getUseCaseCallback().onSuccess(response);
            }

            @Override
            public void onError(Register.ResponseError error) {
                getUseCaseCallback().onError(error);
            }
        });
    }

    @Override
    protected Register.ResponseValue executeUseCaseSync(Register.RequestValues requestValues) {
        throw new UnsupportedOperationException("executeUseCaseSync not implemented");
    }
}
