/*
 * Adapts GetUserInfo use case results to MiddleInjection.GetUserInfoCallBack. Errors pass on as
 * code and message, and a success passes on the SonUserInfo, which carries both user info and
 * token. UserManager uses it for the confirm and Google sign-in flows.
 */
package ir.zenvadex.user;

import ir.zenvadex.base.UseCase;
import ir.zenvadex.user.domain.usecase.GetUserInfo;

final class GetUserInfoCallbackAdapter implements UseCase.UseCaseCallback<GetUserInfo.ResponseValue, GetUserInfo.ResponseError> {
    final MiddleInjection.GetUserInfoCallBack callback;

    GetUserInfoCallbackAdapter(MiddleInjection.GetUserInfoCallBack callback) {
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
