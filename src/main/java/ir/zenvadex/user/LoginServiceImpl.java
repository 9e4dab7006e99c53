/*
 * Answers login queries from another process through an AIDL binder stub: whether a user is logged
 * in, whether the API version is supported, user info for a token, and logout. Each call first
 * checks that the named package is the configured application package and is owned by the calling
 * UID, then that the API version is at least 1. Results are booleans or a Bundle whose
 * RESPONSE_CODE is 0 for success, 3 for an unsupported call, 5 for a null token and 6 for a
 * failure. A successful loginWithToken also carries the user info as JSON. The use cases are built
 * once in the constructor and run synchronously.
 */
package ir.zenvadex.user;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.util.Log;

import ir.zenvadex.Config;
import ir.zenvadex.ILoginService;
import ir.zenvadex.base.UseCaseHandler;
import ir.zenvadex.user.domain.model.SonUserInfo;
import ir.zenvadex.user.domain.usecase.CheckLogin;
import ir.zenvadex.user.domain.usecase.GetUserInfo;
import ir.zenvadex.user.domain.usecase.Logout;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class LoginServiceImpl extends ILoginService.Stub {

    private UseCaseHandler useCaseHandler;

    private CheckLogin checkLoginUseCase;
    private GetUserInfo getUserInfoUseCase;
    private Logout logoutUseCase;

    private Context appContext;

    /**
     * Everything is built from the hosting service's application context, and the same context
     * later resolves caller packages in isPackageValid.
     */
    public LoginServiceImpl(LoginService2 loginService2) {
        useCaseHandler= ir.zenvadex.Injection.provideUseCaseHandler();
        this.appContext = loginService2.getApplicationContext();
        this.checkLoginUseCase = Injection.provideCheckLogin(loginService2.getApplicationContext());
        this.logoutUseCase = Injection.provideLogout(loginService2.getApplicationContext());
        this.getUserInfoUseCase = Injection.provideGetUserInfo(loginService2.getApplicationContext());
    }

    @Override
    public boolean isLogin(int apiVersion, String packageName) {
        // isLoginSupported repeats this package check, so the caller is validated twice. A
        // rejected caller simply sees false, which looks the same as being logged out.
        if (!isPackageValid(packageName))
            return false;

        if (isLoginSupported(apiVersion, packageName) != 0)
            return false;

        // Blocks the binder thread until CheckLogin finishes.
        CheckLogin.ResponseValue result = useCaseHandler.executeSync(checkLoginUseCase, new CheckLogin.RequestValues());

        return result.isLogin();
    }

    /**
     * Returns 0 when the call is supported and 3 otherwise. For example, apiVersion 0 gives 3 and
     * writes a log line, while apiVersion 1 gives 0.
     */
    @Override
    public int isLoginSupported(int apiVersion, String packageName) {
        if (!isPackageValid(packageName))
            return 3;

        if (apiVersion < 1) {
            Log.e("ILoginServiceImp", "ILoginServiceImp2#Login not supported for api version: " + apiVersion);
            return 3;
        }

        return 0;
    }

    @Override
    public Bundle loginWithToken(int apiVersion, String packageName, final String token) {
        // An invalid caller gets null here, not a Bundle with a response code.
        if (!isPackageValid(packageName))
            return null;

        if (isLoginSupported(apiVersion, packageName) != 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 3);

            return bundle;
        }

        // This check comes after the version check, so a null token sent with an unsupported
        // version gets 3, not 5.
        if (token == null) {
            Log.e("ILoginServiceImp", "#send null token");
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 5);

            return bundle;
        }

        Bundle resultBundle = null;
        // The callable fills this bundle and it becomes the result. It is final so the anonymous
        // class can capture it.
        final Bundle responseBundle = new Bundle();
        Callable<Bundle> callable = new Callable<Bundle>() {
            public Bundle call() {

                GetUserInfo.ResponseValue result = useCaseHandler.executeSync(getUserInfoUseCase, new GetUserInfo.RequestValues(token));

                //convert response to bundle
                SonUserInfo userInfo = result.getUserInfo();

                // A null or zero error code counts as success. If toJson throws, the code becomes
                // 6 instead.
                if (userInfo.getErrorCode() == null || userInfo.getErrorCode() == 0) {
                    try {
                        responseBundle.putString("INTENT_USER_INFO", userInfo.getUserInfo().toJson());
                        responseBundle.putInt("RESPONSE_CODE", 0);
                    } catch (Throwable e) {
                        responseBundle.putInt("RESPONSE_CODE", 6);
                        Log.e("ILoginServiceImp", "#failed parsing result", e);
                    }
                } else {
                    Log.e("ILoginServiceImp", "#query loginWithToken returned error code " + userInfo.getErrorCode());
                    // Server code 500 is folded into 6. Any other code is passed through
                    // unchanged, e.g. 401 stays 401.
                    if (userInfo.getErrorCode() == 500)
                        responseBundle.putInt("RESPONSE_CODE", 6);
                    else
                        responseBundle.putInt("RESPONSE_CODE", userInfo.getErrorCode());
                }

                return responseBundle;
            }
        };

        // The lookup runs on its own thread, but future.get still blocks the binder thread until
        // it finishes. The pool ends its thread once the lookup is done.
        ExecutorService threadPoolExecutor = Executors.newFixedThreadPool(1);
        Future<Bundle> future = threadPoolExecutor.submit(callable);
        threadPoolExecutor.shutdown();

        try {
            // Any exception thrown inside the callable reaches here wrapped by the future, as does
            // an interruption, and both become code 6.
            resultBundle = future.get();
        } catch (Throwable e) {
            Log.e("ILoginServiceImp", e.getMessage());
            e.printStackTrace();
            resultBundle = new Bundle();
            resultBundle.putInt("RESPONSE_CODE", 6);
        }

        return resultBundle;
    }

    @Override
    public boolean logout(int apiVersion, String packageName) {
        if (!isPackageValid(packageName))
            return false;

        if (isLoginSupported(apiVersion, packageName) != 0)
            return false;

        Logout.ResponseValue result = useCaseHandler.executeSync(logoutUseCase, new Logout.RequestValues());

        return result.isClear();
    }

    /**
     * The package must equal the configured application package and must be one of the packages
     * owned by the calling UID. This runs on the binder thread before any hand-off, where
     * Binder.getCallingUid identifies the remote caller. A null package name fails the first
     * equals check.
     */
    private boolean isPackageValid(String packageName) {
        if (!Config.getInstance().getApplicationPackageName().equals(packageName))
            return false;

        String[] callerPackages = appContext.getPackageManager().getPackagesForUid(Binder.getCallingUid());
        // A UID with no known packages yields null and is rejected.
        if (callerPackages == null)
            return false;

        for (String callerPackage : callerPackages) {
            if (packageName.equals(callerPackage))
                return true;
        }
        return false;
    }
}
