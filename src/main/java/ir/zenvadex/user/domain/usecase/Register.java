/*
 * Runs the client access check synchronously and, only when it passes, asks the repository to send
 * a code to the phone number, then relays the transaction id or the error to the use-case
 * callback. Access errors keep their code and message; backend errors keep their code, with the
 * ErrorModel detail as the message. Nothing is stored here; RegisterResume wraps this use case and
 * keeps the request for later confirms.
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
 * Asks the backend to send a one-time code to the phone number (with the app hash, when given, so
 * the SMS Retriever can pass the SMS to the app). The answer is the transaction (otp_id) that
 * confirm names. The client's access is checked first.
 */
public class Register extends UseCase<Register.RequestValues, Register.ResponseValue, Register.ResponseError> {

    private final UserRepository userRepository;
    private final CheckClientAccess checkClientAccess;

    public Register(UserRepository userRepository, CheckClientAccess checkClientAccess) {
        this.userRepository = checkNotNull(userRepository, "userRepository cannot be null!");
        this.checkClientAccess = checkNotNull(checkClientAccess, "checkClientAccess cannot be null!");
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        // The access check blocks before the request, so a refused client makes no register call.
        CheckClientAccess.ResponseValue access = UseCaseHandler.getInstance().executeSync(checkClientAccess, new CheckClientAccess.RequestValues());
        if (access.getError() != null) {
            getUseCaseCallback().onError(new ResponseError(access.getError().getCode(), access.getError().getMessage()));
            return;
        }
        userRepository.register(requestValues.getPhoneNumber(), requestValues.getHash(), new UserDataSource.RegisterCallback() {
            @Override
            public void callBack(String otpId) {
                // The otpId from the backend becomes the transaction id that Confirm later sends
                // back together with the code.
                getUseCaseCallback().onSuccess(new ResponseValue(otpId));
            }

            @Override
            public void onFailure(ErrorModel error) {
                // The ErrorModel's detail, not a separate message field, becomes the error
                // message.
                getUseCaseCallback().onError(new ResponseError(error.getCode(), error.getDetail()));
            }
        });
    }

    @Override
    protected ResponseValue executeUseCaseSync(RequestValues requestValues) {
        // Always throws, so only the asynchronous handler path can run this use case.
        throw new UnsupportedOperationException("executeUseCaseSync not implemented");
    }

    public static class RequestValues implements UseCase.RequestValues {
        private final String phoneNumber;
        private final String hash;

        public RequestValues(String phoneNumber, String hash) {
            // The number is required, while the hash may be null and is passed to the repository
            // as given.
            this.phoneNumber = checkNotNull(phoneNumber, "phoneNumber cannot be null!");
            this.hash = hash;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public String getHash() {
            return hash;
        }
    }

    public static class ResponseValue implements UseCase.ResponseValue {
        private final String transactionId;

        public ResponseValue(String transactionId) {
            this.transactionId = transactionId;
        }

        public String getTransactionId() {
            return transactionId;
        }
    }

    public static class ResponseError extends UseCaseError {
        public ResponseError(int code, String message) {
            super(code, message);
        }
    }
}
