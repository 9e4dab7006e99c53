/*
 * Forwards GetUserInfo results to MiddleInjection.GetUserInfoCallBack exactly as
 * GetUserInfoCallbackAdapter does: errors are split into code and message, and the SonUserInfo is
 * passed on. UserManager.getUserInfo is the method that uses this one.
 */
package ir.zenvadex.user;

import ir.zenvadex.base.UseCase;
import ir.zenvadex.user.domain.usecase.GetUserInfo;

final class GetUserInfoUseCaseCallback implements UseCase.UseCaseCallback<GetUserInfo.ResponseValue, GetUserInfo.ResponseError> {

    final MiddleInjection.GetUserInfoCallBack callback;

    GetUserInfoUseCaseCallback(MiddleInjection.GetUserInfoCallBack callback) {
        this.callback = callback;
    }

    @Override
    public void onError(GetUserInfo.ResponseError error) {
        callback.onError(error.getCode(), error.getMessage());
    }

    @Override
    public void onSuccess(GetUserInfo.ResponseValue response) {
        callback.oSuccess(response.getUserInfo());
    }
}
