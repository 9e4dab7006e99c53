/*
 * Fills in Confirm from the stored code request, so the caller passes only the code the user
 * typed. The validity check runs synchronously before anything is read from storage. Confirm then
 * runs through the handler, and the inner callback does its bookkeeping before relaying the
 * answer. Responses and errors use Confirm's own types.
 */
package ir.zenvadex.user.domain.usecase;

import android.content.Context;

import ir.zenvadex.Config;
import ir.zenvadex.base.UseCase;
import ir.zenvadex.base.UseCaseHandler;
import ir.zenvadex.base.baseprovider.remote.ErrorHandler;
import ir.zenvadex.user.data.model.UserCheckHasValidOtpModel;
import ir.zenvadex.user.data.source.UserRepository;

import static ir.zenvadex.helper.PreconditionsHelper.checkNotNull;

/**
 * Confirm of the stored code request: error 1002 when none is valid; a confirmed request is
 * forgotten.
 */
public class ConfirmResume extends UseCase<ConfirmResume.RequestValues, Confirm.ResponseValue, Confirm.ResponseError> {

    private final UserRepository userRepository;
    private final Confirm confirm;
    private final UserRemoveValidOtp removeValidOtp;
    private final UserInValidOtp inValidOtp;

    public ConfirmResume(UserRepository userRepository, Confirm confirm, UserRemoveValidOtp removeValidOtp, UserInValidOtp inValidOtp) {
        this.userRepository = checkNotNull(userRepository, "userRepository cannot be null!");
        this.confirm = checkNotNull(confirm, "confirm cannot be null!");
        this.removeValidOtp = checkNotNull(removeValidOtp, "removeValidOtp cannot be null!");
        this.inValidOtp = checkNotNull(inValidOtp, "inValidOtp cannot be null!");
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        final UseCaseHandler handler = UseCaseHandler.getInstance();
        if (handler.executeSync(inValidOtp, new UserInValidOtp.RequestValues()).isInvalid()) {
            Context context = Config.getInstance().getContext();
            // The message is looked up through the context held by Config, so Config must already
            // have a context when this runs.
            getUseCaseCallback().onError(new Confirm.ResponseError(1002, context.getString(ErrorHandler.getStringResource(1002))));
            return;
        }
        // Read only after the validity check above has passed.
        UserCheckHasValidOtpModel otp = userRepository.getHasValidOtp();
        handler.execute(confirm, new Confirm.RequestValues(otp.getTransactionId(), requestValues.otpCode, otp.getPhoneNumber()),
                new UseCaseCallback<Confirm.ResponseValue, Confirm.ResponseError>() {
                    @Override
                    public void onSuccess(Confirm.ResponseValue response) {
                        // Removed before the success is relayed, so a caller that acts on the
                        // token finds no pending request left.
                        handler.executeSync(removeValidOtp, new UserRemoveValidOtp.RequestValues());
                        getUseCaseCallback().onSuccess(response);
                    }

                    @Override
                    public void onError(Confirm.ResponseError error) {
                        // On failure the stored request is kept, so the user can try another code
                        // on the same transaction while it stays valid.
                        getUseCaseCallback().onError(error);
                    }
                });
    }

    @Override
    protected Confirm.ResponseValue executeUseCaseSync(RequestValues requestValues) {
        throw new UnsupportedOperationException("executeUseCaseSync not implemented");
    }

    public static class RequestValues implements UseCase.RequestValues {
        final String otpCode;

        public RequestValues(String otpCode) {
            // A null code is refused when the request is built, so it never reaches the backend.
            this.otpCode = checkNotNull(otpCode, "otpCode cannot be null!");
        }
    }
}
