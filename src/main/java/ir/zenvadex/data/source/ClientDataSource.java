/*
 * Two contracts. Local keeps the client token with its expiry, the UUID, last version, APK hash
 * and tag data. Remote registers the installation and fetches a token, and each of its calls is
 * offered both with a callback and as a blocking SyncResult.
 */
package ir.zenvadex.data.source;

import com.google.gson.JsonObject;

import ir.zenvadex.base.baseprovider.model.ErrorModel;
import ir.zenvadex.base.baseprovider.remote.SyncResult;
import ir.zenvadex.data.model.InstallationRequestModel;
import ir.zenvadex.data.model.InstallationResponseModel;
import ir.zenvadex.data.model.TokenResponseModel;

/**
 * The client (this installation of the host app): its stored registration and the backend calls
 * that register it and give it a client token.
 */
public interface ClientDataSource {

    /**
     * Receives the token answer's four fields unpacked, or the ErrorModel when the request fails.
     */
    interface GetTokenCallback {
        void callback(String accessToken, long expiresIn, String refreshToken, String tokenType);

        void onFailure(ErrorModel errorModel);
    }

    /**
     * Receives only the new installation's UUID.
     */
    interface NewInstallationCallback {
        void callBack(String uuid);

        void onFailure(ErrorModel errorModel);
    }

    interface Local {
        void clearLogin();

        String getApkHashCode();

        String getClientToken();

        long getClientTokenExpire();

        InstallationRequestModel getInstallationInfo();

        long getLastVersion();

        JsonObject getTAG();

        String getUUID();

        JsonObject readTAGFile();

        void saveTAG(JsonObject tag);

        void setClientToken(String clientToken);

        void setClientTokenExpire(long clientTokenExpire);

        void setLastVersion(long lastVersion);

        void setUUID(String uuid);
    }

    interface Remote {
        void getToken(String authorization, String signature, GetTokenCallback callback);

        void newInstallation(InstallationRequestModel request, NewInstallationCallback callback);

        /**
         * The blocking forms return the parsed answer or the error in one SyncResult instead of
         * calling back, so they fit use cases run synchronously.
         */
        SyncResult<TokenResponseModel> getToken(String authorization, String signature);

        SyncResult<InstallationResponseModel> newInstallation(InstallationRequestModel request);
    }
}
