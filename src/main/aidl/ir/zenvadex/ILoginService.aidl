package ir.zenvadex;

import android.os.Bundle;

/**
 * Login state of the zenvadex SDK for the host package: served by ir.zenvadex.user.LoginService2.
 */
interface ILoginService {
    boolean isLogin(int apiVersion, String packageName);

    int isLoginSupported(int apiVersion, String packageName);

    Bundle loginWithToken(int apiVersion, String packageName, String token);

    boolean logout(int apiVersion, String packageName);
}
