/*
 * Adapts the Register use case's callback to MiddleInjection.RegisterCallBack. Errors pass on as
 * code and message, and a success passes on only the transaction id, which UserManager stores for
 * the later confirm step.
 */
package ir.zenvadex.user;

import ir.zenvadex.base.UseCase;
import ir.zenvadex.user.domain.usecase.Register;

final class RegisterUseCaseCallback implements UseCase.UseCaseCallback<Register.ResponseValue, Register.ResponseError> {

    final MiddleInjection.RegisterCallBack callback;

    RegisterUseCaseCallback(MiddleInjection.RegisterCallBack callback) {
        this.callback = callback;
    }

    @Override
    public void onError(Register.ResponseError error) {
        callback.onError(error.getCode(), error.getMessage());
    }

    @Override
    public void onSuccess(Register.ResponseValue response) {
        callback.oSuccess(response.getTransactionId());
    }
}
