package ir.zenvadex.payment.domain.usecase;

import ir.zenvadex.base.UseCase;
import ir.zenvadex.base.UseCaseError;
import ir.zenvadex.base.UseCaseHandler;
import ir.zenvadex.base.baseprovider.model.ErrorModel;
import ir.zenvadex.base.baseprovider.remote.ErrorHandler;
import ir.zenvadex.base.baseprovider.remote.SyncResult;
import ir.zenvadex.module.client.domain.usecase.CheckClientAccess;
import ir.zenvadex.payment.data.source.PaymentRepository;
import ir.zenvadex.user.domain.usecase.GetUserToken;

import java.util.function.Function;

import static ir.zenvadex.helper.PreconditionsHelper.checkNotNull;

/**
 * Base of the payment use cases that call the backend: the call runs once the client has access
 * and, when it is the user's, with the stored user token. A use case writes the form its callers
 * use: the sync one (the async form then reports its value) or the async one.
 */
public abstract class PaymentUseCase<Q extends UseCase.RequestValues, P extends UseCase.ResponseValue>
        extends UseCase<Q, P, PaymentUseCase.ResponseError> {

    protected final PaymentRepository paymentRepository;
    private final CheckClientAccess checkClientAccess;
    private final GetUserToken getUserToken;

    protected PaymentUseCase(PaymentRepository paymentRepository, CheckClientAccess checkClientAccess, GetUserToken getUserToken) {
        this.paymentRepository = checkNotNull(paymentRepository, "paymentRepository cannot be null!");
        this.checkClientAccess = checkNotNull(checkClientAccess, "checkClientAccess cannot be null!");
        this.getUserToken = checkNotNull(getUserToken, "getUserToken cannot be null!");
    }

    /**
     * The outcome of call, given the user token when asUser (else null); the access error, or
     * user-token-not-found when nobody is logged in, instead.
     */
    protected <T> SyncResult<T> call(boolean asUser, Function<String, SyncResult<T>> call) {
        UseCaseHandler handler = UseCaseHandler.getInstance();
        CheckClientAccess.ResponseValue access = handler.executeSync(checkClientAccess, new CheckClientAccess.RequestValues());
        if (access.getError() != null) {
            return new SyncResult<>(null, new ErrorModel(access.getError().getCode(), access.getError().getMessage()));
        }
        String userToken = null;
        if (asUser) {
            userToken = handler.executeSync(getUserToken, new GetUserToken.RequestValues()).getUserToken();
            if (userToken == null) {
                return new SyncResult<>(null, ErrorHandler.getUserTokenNotFound());
            }
        }
        return call.apply(userToken);
    }

    /**
     * Reports the outcome: its data as the response value, or its error.
     */
    protected <T> void report(SyncResult<T> result, Function<T, P> value) {
        if (result.isSuccessful()) {
            getUseCaseCallback().onSuccess(value.apply(result.getData()));
        } else {
            getUseCaseCallback().onError(new ResponseError(result.getError().getCode(), result.getError().getDetail()));
        }
    }

    @Override
    protected void executeUseCase(Q requestValues) {
        getUseCaseCallback().onSuccess(executeUseCaseSync(requestValues));
    }

    @Override
    protected P executeUseCaseSync(Q requestValues) {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " runs asynchronously only");
    }

    public static class ResponseError extends UseCaseError {
        public ResponseError(int code, String message) {
            super(code, message);
        }
    }
}
