/*
 * Receives the user info lookup that ends UserManager's Google sign-in flow. Each result first
 * hops to the UI thread of the activity stored by loginWithGoogle, so that activity must be set
 * before this runs. The Google listener is checked there, and the call is then posted to
 * UserManager's handler. On success only onSuccess() is called; the SonUserInfo itself is not
 * handed to the listener.
 */
package ir.zenvadex.user;

import ir.zenvadex.user.domain.model.SonUserInfo;

class GoogleLoginCallback implements MiddleInjection.GetUserInfoCallBack {
    final UserManager userManager;

    GoogleLoginCallback(UserManager userManager) {
        this.userManager = userManager;
    }

    @Override
    public void oSuccess(SonUserInfo userInfo) {
        userManager.activity.runOnUiThread(() -> notifySuccessIfListening());
    }

    private void notifySuccessIfListening() {
        if (userManager.loginWithGoogleCallbackListener != null)
            userManager.handler.post(this::notifySuccessOnUiThread);
    }

    private void notifySuccessOnUiThread() {
        userManager.loginWithGoogleCallbackListener.onSuccess();
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        userManager.activity.runOnUiThread(() -> notifyErrorIfListening(errorCode, errorMessage));
    }

    private void notifyErrorIfListening(final int errorCode, final String errorMessage) {
        if (userManager.loginWithGoogleCallbackListener != null)
            userManager.handler.post(() -> notifyErrorDirect(errorCode, errorMessage));
    }

    private void notifyErrorDirect(int errorCode, String errorMessage) {
        userManager.loginWithGoogleCallbackListener.onError(errorCode, errorMessage);
    }
}
