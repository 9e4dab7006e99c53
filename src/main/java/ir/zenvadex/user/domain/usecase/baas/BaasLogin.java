/*
 * Registers the user's token with an optional BaasManager class, found by name through reflection,
 * so this code runs whether or not that class is on the classpath. The callback path and the
 * synchronous path both check that the class loads and that its baasCheckInit returns true. Only
 * then do they call registerZenvadexToken. When the class is absent or not initialized, login is
 * reported as successful and nothing is called.
 */
package ir.zenvadex.user.domain.usecase.baas;

import ir.zenvadex.base.UseCase;
import ir.zenvadex.helper.DebugHelper;

import java.lang.reflect.Method;

import static ir.zenvadex.helper.PreconditionsHelper.checkNotNull;

public class BaasLogin extends UseCase<BaasLogin.RequestValues, BaasLogin.ResponseValue, BaasLogin.ResponseError> {

    private static final String TAG = BaasLogin.class.getSimpleName();
    public BaasLogin() {
    }

    /**
     * Asks BaasManager's static baasCheckInit whether it is ready. Any failure is logged and gives
     * false. This covers a missing class or method, an error thrown by the call, and a null result
     * that cannot unbox to boolean.
     */
    private boolean isBaasInitialized() {
        boolean result = false;
        try {
            Class<?> cls = Class.forName("ir.zenvadex.baas.BaasManager");

            Method method = cls.getDeclaredMethod("baasCheckInit");
            result = (boolean) (method.invoke(null));

        } catch (Exception e) {
            DebugHelper.e(TAG, e);
        }
        return result;
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {

        String userToken = requestValues.getUserToken();
        String userId = requestValues.getId();

        // Existence is checked separately, so a missing class is logged as ClassNotFoundException
        // and leads to the success branch.
        boolean isExist = false;
        try {
            Class.forName("ir.zenvadex.baas.BaasManager");
            isExist = true;
        } catch (ClassNotFoundException e) {
            DebugHelper.e(TAG, e);
        }

        // An absent or uninitialized BaasManager counts as success, so the caller goes on as
        // logged in. Only a failed registration reaches onError, with code -1 and a fixed message.
        if (isExist && isBaasInitialized()){
            if (registerToken(userToken, userId)) {
                getUseCaseCallback().onSuccess(new ResponseValue(true, null));
            } else {
                getUseCaseCallback().onError(new ResponseError(-1, "دوباره تلاش کنید"));
            }
        }else {
            getUseCaseCallback().onSuccess(new ResponseValue(true, null));
        }
    }

    @Override
    protected ResponseValue executeUseCaseSync(RequestValues requestValues) {

        String userToken = requestValues.getUserToken();
        String userId = requestValues.getId();

        boolean isExist = false;
        try {
            Class.forName("ir.zenvadex.baas.BaasManager");
            isExist = true;
        } catch (ClassNotFoundException e) {
            DebugHelper.e(TAG, e);
        }

        // Unlike executeUseCase, a failure here is returned inside a ResponseValue with login
        // false and the error attached, rather than sent through a callback.
        if (isExist && isBaasInitialized()){
            return registerToken(userToken, userId) ? new ResponseValue(true, null) : new ResponseValue(false, new ResponseError(-1, "دوباره تلاش کنید"));
        }else {
            return new ResponseValue(true, null);
        }

    }

    private boolean registerToken(String userToken, String userId) {
        boolean result = false;
        try {
            // Every occurrence of "Bearer " is removed, so only the raw token is passed on:
            // "Bearer abc" becomes "abc". Any reflection failure after this is logged and leaves
            // the result false.
            if (userToken.contains("Bearer ")) {
                userToken = userToken.replace("Bearer ", "");
            }
            Class<?> cls = Class.forName("ir.zenvadex.baas.BaasManager");
            Method method = cls.getDeclaredMethod("registerZenvadexToken", String.class, String.class);
            // registerZenvadexToken must be static and take (String, String) in exactly this order:
            // token first, then user id.
            result = (boolean) (method.invoke(null, userToken, userId));


        } catch (Exception e) {
            DebugHelper.e(TAG, e);
        }
        return result;
    }

    /**
     * Both values are required, and checkNotNull rejects a null token or id at construction.
     */
    public static class RequestValues implements UseCase.RequestValues {

        private final String userToken;
        private final String id;

        public RequestValues(String userToken, String id) {
            this.userToken = checkNotNull(userToken, "User Token cannot be null!");
            this.id = checkNotNull(id, "User Id cannot be null!");

        }

        public String getId() {
            return id;
        }

        public String getUserToken() {
            return userToken;
        }
    }

    /**
     * Error is set only by the synchronous path when registration fails. Every other result
     * carries login true and a null error.
     */
    public class ResponseValue implements UseCase.ResponseValue  {

        private final boolean login;
        private final BaasLogin.ResponseError error;

        public ResponseValue(boolean login, ResponseError error) {
            this.error = error;
            this.login = checkNotNull(login, "login  cannot be null!");
        }

        public Boolean isLogin() {
            return login;
        }

        public BaasLogin.ResponseError getError() {
            return error;
        }
    }


    /**
     * Holds a numeric code and a message exactly as given. BaasLogin only ever creates one with
     * code -1.
     */
    public static class ResponseError implements UseCase.ResponseError {

        private int code;
        private String message;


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
