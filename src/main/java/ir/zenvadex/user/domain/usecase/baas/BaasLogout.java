/*
 * Logs the user out of an optional BaasManager class, reached by reflection, and does so only in
 * the synchronous path. It checks that the class loads, then that baasCheckInit returns true, and
 * only then calls the static logoutBaasUser. Each failure along the way is logged and ignored, so
 * executeUseCaseSync always returns logout true with a null error.
 */
package ir.zenvadex.user.domain.usecase.baas;

import ir.zenvadex.base.UseCase;
import ir.zenvadex.helper.DebugHelper;

import java.lang.reflect.Method;

import static ir.zenvadex.helper.PreconditionsHelper.checkNotNull;

public class BaasLogout extends UseCase<BaasLogout.RequestValues, BaasLogout.ResponseValue, BaasLogout.ResponseError> {

    private static final String TAG = BaasLogout.class.getSimpleName();

    public BaasLogout() {
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        new Throwable("executeUseCase not implement");
    }

    @Override
    protected ResponseValue executeUseCaseSync(RequestValues requestValues) {

        // A missing class is logged here, and the logout step is then skipped entirely.
        boolean isExist = false;
        try {
            Class.forName("ir.zenvadex.baas.BaasManager");
            isExist = true;
        } catch (ClassNotFoundException e) {
            DebugHelper.e(TAG, e);
        }

        if (isExist){

            // Any reflection failure, or a result that cannot unbox to boolean, leaves this false,
            // and logoutBaasUser is not called.
            boolean isInitialized = false;
            try {
                Class<?> cls = Class.forName("ir.zenvadex.baas.BaasManager");

                Method method = cls.getDeclaredMethod("baasCheckInit");
                isInitialized = (boolean) (method.invoke(null));

            } catch (Exception e) {
                DebugHelper.e(TAG, e);
            }

            if (isInitialized){
                // The class is looked up again here. An exception from logoutBaasUser is only
                // logged and does not change the returned value.
                try {
                    Class<?> cls = Class.forName("ir.zenvadex.baas.BaasManager");

                    Method method = cls.getDeclaredMethod("logoutBaasUser");
                    method.invoke(null);

                } catch (Exception e) {
                    DebugHelper.e(TAG, e);
                }
            }
        }
        return new ResponseValue(true, null);

    }

    /**
     * Carries no data, because logout needs no input.
     */
    public static class RequestValues implements UseCase.RequestValues {
    }

    /**
     * The error field is part of the result's shape, but executeUseCaseSync always passes null.
     */
    public class ResponseValue implements UseCase.ResponseValue  {

        private final boolean logout;
        private final BaasLogout.ResponseError error;

        public ResponseValue(boolean logout, ResponseError error) {
            this.error = error;
            this.logout = checkNotNull(logout , "logout  cannot be null!");
        }

        public boolean isLogout() {
            return logout;
        }

        public BaasLogout.ResponseError getError() {
            return error;
        }

    }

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
