/*
 * Looks up one purchase by its purchase token for the current user, in three chained steps.
 * executeUseCase first runs CheckClientAccess through the UseCaseHandler. Only when that succeeds
 * does it read the user token synchronously, and then it asks PaymentRepository for the purchase
 * using both tokens. Each path ends on the callback the UseCase base supplies: a ResponseValue
 * holding the SKUDetail, or a ResponseError with the code and message of the step that failed. A
 * missing user token stops the chain before the repository is called.
 */
package ir.zenvadex.payment.domain.usecase;

import ir.zenvadex.base.UseCase;
import ir.zenvadex.base.UseCaseHandler;
import ir.zenvadex.base.baseprovider.remote.ErrorHandler;
import ir.zenvadex.helper.PreconditionsHelper;
import ir.zenvadex.module.client.domain.usecase.CheckClientAccess;
import ir.zenvadex.payment.data.source.PaymentRepository;
import ir.zenvadex.payment.data.source.PaymentSourceCallback;
import ir.zenvadex.payment.domain.model.SKUDetail;
import ir.zenvadex.user.domain.usecase.GetUserToken;

public class GetPurchasesByPurchaseToken extends UseCase {
    final PaymentRepository paymentRepository;
    UseCaseHandler useCaseHandler;
    CheckClientAccess checkClientAccess;
    GetUserToken userTokenUseCase;

    /**
     * Only the repository goes through checkNotNull. The two use cases are stored as passed, and
     * the handler is the instance returned by UseCaseHandler.getInstance.
     */
    public GetPurchasesByPurchaseToken(PaymentRepository paymentRepository, GetUserToken userTokenUseCase, CheckClientAccess checkClientAccess) {
        this.paymentRepository = PreconditionsHelper.checkNotNull(paymentRepository, "paymentRepository cannot be null!");
        this.useCaseHandler = UseCaseHandler.getInstance();
        this.checkClientAccess = checkClientAccess;
        this.userTokenUseCase = userTokenUseCase;
    }

    @Override
    protected void executeUseCase(UseCase.RequestValues values) {
        // Callers must pass this class's RequestValues, because any other type fails this cast.
        final RequestValues requestValues = (RequestValues) values;
        // The token is read now into a final local so the nested callbacks below can use it.
        final String purchaseToken = requestValues.getPurchaseToken();

        useCaseHandler.execute(checkClientAccess, new CheckClientAccess.RequestValues(), new UseCaseCallback<CheckClientAccess.ResponseValue, CheckClientAccess.ResponseError>() {
            @Override
            public void onSuccess(CheckClientAccess.ResponseValue response) {
                // executeSync returns the token use case's result directly, so the token is
                // already in hand before the repository call.
                String userToken = useCaseHandler.executeSync(userTokenUseCase, new GetUserToken.RequestValues()).getUserToken();
                if(userToken == null) {
                    // Reports the not-found error with the code and detail taken from
                    // ErrorHandler. The return below keeps the repository from being called
                    // without a user token.
                    getUseCaseCallback().onError(new ResponseError(ErrorHandler.getUserTokenNotFound().getCode(), ErrorHandler.getUserTokenNotFound().getDetail()));
                    return;
                }

                // Both tokens go to the repository, and its success and error are each wrapped
                // into this use case's own response types.
                paymentRepository.getPurchaseByPurchaseToken(purchaseToken, userToken, new PaymentSourceCallback.GetSKUDetailCallback() {
                    @Override
                    public void onSuccess(SKUDetail skuDetail) {
                        getUseCaseCallback().onSuccess(new ResponseValue(skuDetail));
                    }

                    @Override
                    public void onError(int errorCode, String errorDetail) {
                        getUseCaseCallback().onError(new ResponseError(errorCode, errorDetail));
                    }
                });
            }

            @Override
            public void onError(CheckClientAccess.ResponseError response) {
                // An access failure is passed on with its code and message unchanged, and no user
                // token is read.
                getUseCaseCallback().onError(new ResponseError(response.getCode(), response.getMessage()));
            }
        });
    }

    @Override
    protected UseCase.ResponseValue executeUseCaseSync(UseCase.RequestValues values) {
        final RequestValues requestValues = (RequestValues) values;
        new Throwable("executeUseCaseSync not implement");

        return null;
    }

    /**
     * Data passed to a request.
     */
    public static class RequestValues implements UseCase.RequestValues {
        String purchaseToken;

        /**
         * The token is stored as given; null is not checked here.
         */
        public RequestValues(String purchaseToken) {
            this.purchaseToken = purchaseToken;

        }

        public String getPurchaseToken() {
            return purchaseToken;
        }
    }

    /**
     * Data received from a request.
     */
    public class ResponseValue implements UseCase.ResponseValue {
        /**
         * ResponseValue is a non-static inner class, so it is created through an instance of this
         * use case, as the repository callback in executeUseCase does.
         */
        private final SKUDetail skuDetail;

        /**
         * The SKUDetail goes through checkNotNull before it is kept.
         */
        public ResponseValue(SKUDetail skuDetail) {
            this.skuDetail = PreconditionsHelper.checkNotNull(skuDetail, "skuDetail cannot be null!");
        }

        public SKUDetail getSKUDetail() {
            return skuDetail;
        }
    }

    /**
     * The code and message come straight from the step that failed: the access check, ErrorHandler
     * or the repository.
     */
    public static class ResponseError implements UseCase.ResponseError {
        int code;
        String message;

        public ResponseError(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        public int getCode() {
            return code;
        }

        @Override
        public String getMessage() {
            return message;
        }
    }
}
