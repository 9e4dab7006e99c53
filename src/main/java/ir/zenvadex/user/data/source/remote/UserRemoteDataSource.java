/*
 * Talks to the user web service with Retrofit. IBindApi declares the endpoints, and
 * WebServiceProvider builds an implementation of it for each instance. Each async method fills a
 * request model and enqueues the call. On success it casts the response and hands the caller only
 * the field it needs; on failure it forwards the ErrorModel. getUserInfo also has a sync form that
 * returns a SyncResult.
 */
package ir.zenvadex.user.data.source.remote;

import android.content.Context;

import ir.zenvadex.Config;
import ir.zenvadex.base.baseprovider.model.ErrorModel;
import ir.zenvadex.base.baseprovider.remote.SyncResult;
import ir.zenvadex.base.baseprovider.remote.WebServiceProvider;
import ir.zenvadex.user.data.model.ConfirmRequestModel;
import ir.zenvadex.user.data.model.ConfirmResponseModel;
import ir.zenvadex.user.data.model.LoginWithGoogleRequestModel;
import ir.zenvadex.user.data.model.RegisterRequestModel;
import ir.zenvadex.user.data.model.RegisterResponseModel;
import ir.zenvadex.user.data.model.UpdateUserRequestModel;
import ir.zenvadex.user.data.model.UpdateUserResponseModel;
import ir.zenvadex.user.data.model.UserInfoResponseModel;
import ir.zenvadex.user.data.source.UserDataSource;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public class UserRemoteDataSource implements UserDataSource.Remote {
    private static UserRemoteDataSource instance;
    /**
     * Static, and replaced on every constructor call; the constructor is public, so instances can
     * also be built outside getInstance.
     */
    private static Context context;
    private IBindApi api;

    public interface IBindApi {
        /**
         * Both logins post to the same login path and differ only in the auth_provider query
         * value. Both return a ConfirmResponseModel.
         */
        @POST("login?auth_provider=google")
        Call<ConfirmResponseModel> loginWithGoogle(@Body LoginWithGoogleRequestModel loginRequest);

        @POST("login?auth_provider=phone-number")
        Call<ConfirmResponseModel> verify(@Body ConfirmRequestModel verifyCodeRequestModel);

        /**
         * register and updateUser fill package_name from Config's application package name.
         */
        @POST("hermes/v1/applications/{package_name}/users/register")
        Call<RegisterResponseModel> register(
                @Path("package_name") String packageName,
                @Body RegisterRequestModel registerRequestModel);

        /**
         * The user token goes in the X-Zenvadex-User-Token header, not in the body.
         */
        @PUT("hermes/v1/applications/{package_name}/users/me")
        Call<UpdateUserResponseModel> updateUser(
                @Path("package_name") String packageName,
                @Header("X-Zenvadex-User-Token") String token,
                @Body UpdateUserRequestModel updateUserRequestModel);

        /**
         * Unlike the register and update routes, this path has no hermes prefix or package name.
         */
        @GET("users/me")
        Call<UserInfoResponseModel> getUserInfo(
                @Header("X-Zenvadex-User-Token") String token);
    }

    public UserRemoteDataSource(Context context) {
        UserRemoteDataSource.context = context;
        // api is built from the context just stored, so each constructor call makes its own api,
        // while getInstance keeps returning the first instance.
        this.api = WebServiceProvider.createService(IBindApi.class, UserRemoteDataSource.context);
    }

    public static UserRemoteDataSource getInstance(Context context) {
        if (instance == null) {
            instance = new UserRemoteDataSource(context);
        }
        return instance;
    }

    @Override
    public void confirm(final String transactionId, final String otpCode, String phoneNumber, final UserDataSource.VerifyCallback callback) {
        ConfirmRequestModel request = new ConfirmRequestModel();
        request.setPin(otpCode);
        request.setOtp_id(transactionId);
        request.setPhone_number(phoneNumber);
        this.api.verify(request).enqueue(new WebServiceProvider.CallbackBuilder<>().setCallback(new WebServiceProvider.Callback() {
            @Override
            public void onFailure(ErrorModel error) {
                callback.onFailure(error);
            }

            @Override
            public void onResponse(Object responseModel) {
                // Only the token from the response reaches the caller; the cast expects the
                // builder to deliver a ConfirmResponseModel.
                callback.callBack(((ConfirmResponseModel) responseModel).getToken());
            }
        }).create());
    }

    @Override
    public void getUserInfo(String token, final UserDataSource.GetUserInfoCallback callback) {
        // Same endpoint as the sync overload at the end, but the reply arrives on the callback.
        this.api.getUserInfo(token).enqueue(new WebServiceProvider.CallbackBuilder<>().setCallback(new WebServiceProvider.Callback() {
            @Override
            public void onFailure(ErrorModel error) {
                callback.onFailure(error);
            }

            @Override
            public void onResponse(Object resultData) {
                callback.callBack((UserInfoResponseModel) resultData);
            }
        }).create());
    }

    @Override
    public void loginWithGoogle(String token, final UserDataSource.VerifyCallback callback) {
        LoginWithGoogleRequestModel request = new LoginWithGoogleRequestModel();
        request.setToken(token);
        this.api.loginWithGoogle(request).enqueue(new WebServiceProvider.CallbackBuilder<>().setCallback(new WebServiceProvider.Callback() {
            @Override
            public void onFailure(ErrorModel error) {
                callback.onFailure(error);
            }

            @Override
            public void onResponse(Object responseModel) {
                // Google login reuses the confirm reply type, so callers get a token the same way
                // as after confirm.
                callback.callBack(((ConfirmResponseModel) responseModel).getToken());
            }
        }).create());
    }

    @Override
    public void register(final String phoneNumber, String hash, final UserDataSource.RegisterCallback callback) {
        RegisterRequestModel request = new RegisterRequestModel();
        request.setPhone_number(phoneNumber);
        request.setHash(hash);
        this.api.register(Config.getInstance().getApplicationPackageName(), request).enqueue(new WebServiceProvider.CallbackBuilder<>().setCallback(new WebServiceProvider.Callback() {
            @Override
            public void onFailure(ErrorModel error) {
                callback.onFailure(error);
            }

            @Override
            public void onResponse(Object responseModel) {
                // Hands back only otp_id, the value a later confirm sends as transactionId in
                // otp_id.
                callback.callBack(((RegisterResponseModel) responseModel).getOtp_id());
            }
        }).create());
    }

    @Override
    public void updateUser(String email, String token, final UserDataSource.UpdateUserCallback callback) {
        UpdateUserRequestModel request = new UpdateUserRequestModel();
        request.setEmail(email);
        this.api.updateUser(Config.getInstance().getApplicationPackageName(), token, request).enqueue(new WebServiceProvider.CallbackBuilder<>().setCallback(new WebServiceProvider.Callback() {
            @Override
            public void onFailure(ErrorModel error) {
                callback.onFailure(error);
            }

            @Override
            public void onResponse(Object responseModel) {
                // The body is not read. Callers learn only that the update succeeded.
                callback.callBack();
            }
        }).create());
    }

    @Override
    public SyncResult<UserInfoResponseModel> getUserInfo(String token) {
        // Builds a fresh getUserInfo call on each use and returns its SyncResult instead of using
        // a callback, so the caller gets the outcome as a return value.
        return new WebServiceProvider.SyncBuilder<>(this.api.getUserInfo(token)).execute();
    }
}
