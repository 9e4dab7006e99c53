/*
 * Adapts the Confirm use case's callback to MiddleInjection.ConfirmCallBack. Error code and
 * message are forwarded unchanged, and only the token is passed on from a successful response.
 */
package ir.zenvadex.user;

import ir.zenvadex.base.UseCase;
import ir.zenvadex.user.domain.usecase.Confirm;

final class ConfirmUseCaseCallback implements UseCase.UseCaseCallback<Confirm.ResponseValue, Confirm.ResponseError> {

    final MiddleInjection.ConfirmCallBack callback;

    ConfirmUseCaseCallback(MiddleInjection.ConfirmCallBack callback) {
        this.callback = callback;
    }

    @Override
    public void onError(Confirm.ResponseError error) {
        callback.onError(error.getCode(), error.getMessage());
    }

    @Override
    public void onSuccess(Confirm.ResponseValue response) {
        callback.oSuccess(response.getToken());
    }
}
