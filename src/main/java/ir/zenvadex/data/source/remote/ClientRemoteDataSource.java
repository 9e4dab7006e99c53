/*
 * Talks to the backend through a Retrofit interface built by WebServiceProvider, offering a token
 * request and an installation registration in callback and blocking forms. The callback forms keep
 * the last Call of each kind and cancel it when a new one of that kind starts, so only the newest
 * request is tracked. Successful responses are cast to their model types and unpacked into the
 * caller's callback arguments, while failures pass the ErrorModel through unchanged. The blocking
 * forms build fresh calls that are never stored, so they neither cancel nor get cancelled by the
 * callback forms.
 */
package ir.zenvadex.data.source.remote;

import android.content.Context;

import ir.zenvadex.Config;
import ir.zenvadex.base.baseprovider.model.ErrorModel;
import ir.zenvadex.base.baseprovider.remote.SyncResult;
import ir.zenvadex.base.baseprovider.remote.WebServiceProvider;
import ir.zenvadex.data.model.InstallationRequestModel;
import ir.zenvadex.data.model.InstallationResponseModel;
import ir.zenvadex.data.model.TokenResponseModel;
import ir.zenvadex.data.source.ClientDataSource;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public class ClientRemoteDataSource implements ClientDataSource.Remote {

    private static ClientRemoteDataSource instance;
    /**
     * Static, so each construction overwrites the context shared by all instances.
     */
    private static Context context;
    private IBindApi api;

    private Call<TokenResponseModel> tokenCall;
    private Call<InstallationResponseModel> installationCall;

    /**
     * Creates the data source and its web service.
     *
     * @param ctx the context used to create the web service
     */
    public ClientRemoteDataSource(Context ctx) {
        // The constructor is public, so code outside getInstance can make more instances, each
        // building its own service.
        context = ctx;
        api = WebServiceProvider.createService(IBindApi.class, context);
    }

    /**
     * Returns the single instance of this class, creating it if necessary.
     *
     * @param ctx the context used on first creation
     * @return the {@link ClientRemoteDataSource} instance
     */
    public static ClientRemoteDataSource getInstance(Context ctx) {
        if (instance == null) {
            instance = new ClientRemoteDataSource(ctx);
        }
        return instance;
    }

    @Override
    public void getToken(String app_password, String uuid, final ClientDataSource.GetTokenCallback callback) {
        // An earlier token request still held and not yet cancelled is cancelled before the field
        // is replaced.
        if (tokenCall != null && !tokenCall.isCanceled())
            tokenCall.cancel();

        tokenCall = api.getToken(app_password, uuid);
        tokenCall.enqueue(new WebServiceProvider.CallbackBuilder<>()
                .setCallback(new WebServiceProvider.Callback() {
                    @Override
                    public void onFailure(ErrorModel errorModel) {
                        callback.onFailure(errorModel);

                    }

                    @Override
                    public void onResponse(Object response) {
                        // The cast relies on the wrapped callback delivering a TokenResponseModel;
                        // only its four token fields are passed to the caller.
                        TokenResponseModel tokenResponseModel = (TokenResponseModel) response;
                        callback.callback(tokenResponseModel.getAccess_token(), tokenResponseModel.getExpires_in(), tokenResponseModel.getRefresh_token(), tokenResponseModel.getToken_type());
                    }
                })
                .create());
    }

    @Override
    public void newInstallation(InstallationRequestModel request, final ClientDataSource.NewInstallationCallback callback) {
        // Same replace-and-cancel step as getToken, kept separately for installation calls.
        if (installationCall != null && !installationCall.isCanceled())
            installationCall.cancel();

        // The package name from Config fills the package_name path segment of the installations
        // URL.
        installationCall = api.newInstallation(Config.getInstance().getApplicationPackageName(), request);
        installationCall.enqueue(new WebServiceProvider.CallbackBuilder<>()
                .setCallback(new WebServiceProvider.Callback() {
                    @Override
                    public void onFailure(ErrorModel errorModel) {
                        callback.onFailure(errorModel);

                    }

                    @Override
                    public void onResponse(Object response) {
                        InstallationResponseModel installationResponseModel = (InstallationResponseModel) response;
                        // Only the UUID from the response is handed back to the caller.
                        callback.callBack(installationResponseModel.getUuid());
                    }
                })
                .create());
    }

    @Override
    public SyncResult<InstallationResponseModel> newInstallation(InstallationRequestModel request) {
        Call<InstallationResponseModel> call = api.newInstallation(Config.getInstance().getApplicationPackageName(), request);
        // A new Call for each invocation that is never stored in installationCall, so the callback
        // form never cancels it.
        return new WebServiceProvider.SyncBuilder<InstallationResponseModel>(call).execute();
    }

    @Override
    public SyncResult<TokenResponseModel> getToken(String app_password, String uuid) {
        Call<TokenResponseModel> call = api.getToken(app_password, uuid);
        // Like the blocking newInstallation, this call is not tracked in tokenCall.
        return new WebServiceProvider.SyncBuilder<TokenResponseModel>(call).execute();
    }


    public interface IBindApi {

        /**
         * The grant type is fixed in the query string; app_password is sent in the Authorization
         * header and uuid in the Signature header.
         */
        @POST("token?grant_type=client_credentials")
        Call<TokenResponseModel> getToken(@Header("Authorization") String app_password, @Header("Signature") String uuid);

        /**
         * The request model is sent as the body, serialized by whatever converter
         * WebServiceProvider built the service with.
         */
        @POST("hermes/v1/applications/{package_name}/installations")
        Call<InstallationResponseModel> newInstallation(@Path("package_name") String packageName, @Body InstallationRequestModel request);

    }
}
