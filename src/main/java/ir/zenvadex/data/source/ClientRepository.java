/*
 * Acts as the single entry point for client data: each storage read or write goes straight to the
 * local source, and each network request goes to the remote source after its arguments are
 * null-checked. One shared instance is kept in a static field, so the local and remote sources
 * given to the first getInstance call stay in use from then on. Both callback and SyncResult forms
 * of getToken and newInstallation are offered, and they apply the same argument checks.
 */
package ir.zenvadex.data.source;

import com.google.gson.JsonObject;

import ir.zenvadex.base.baseprovider.remote.SyncResult;
import ir.zenvadex.data.model.InstallationRequestModel;
import ir.zenvadex.data.model.InstallationResponseModel;
import ir.zenvadex.data.model.TokenResponseModel;

import static ir.zenvadex.helper.PreconditionsHelper.checkNotNull;

/**
 * Delegates storage calls to the local data source and network calls to the remote data source.
 */
public class ClientRepository implements
        ClientDataSource.Local, ClientDataSource.Remote, ClientDataSource {

    /**
     * Set once by getInstance and never reset, so later calls cannot swap in different sources.
     */
    private static ClientRepository instance;

    private final Local local;
    private final Remote remote;

    // Prevent direct instantiation.
    private ClientRepository(Local local, Remote remote) {
        // Both sources pass through checkNotNull before being stored, so every delegating method
        // below can use them without its own check.
        this.local = checkNotNull(local);
        this.remote = checkNotNull(remote);
    }

    /**
     * Returns the single instance of this class, creating it if necessary.
     *
     * @param local    the device storage data source
     * @param remote   the backend data source
     * @return the {@link ClientRepository} instance
     */
    public static ClientRepository getInstance(Local local, Remote remote) {
        // Only the first call's arguments are used; later calls return the existing instance even
        // if they pass other sources.
        if (instance == null) {
            instance = new ClientRepository(local, remote);
        }
        return instance;
    }

    @Override
    public void clearLogin() {
        local.clearLogin();
    }

    @Override
    public String getApkHashCode() {
        return local.getApkHashCode();
    }

    @Override
    public String getClientToken() {
        return local.getClientToken();
    }

    @Override
    public long getClientTokenExpire() {
        return local.getClientTokenExpire();
    }

    @Override
    public InstallationRequestModel getInstallationInfo() {
        return local.getInstallationInfo();
    }

    @Override
    public long getLastVersion() {
        return local.getLastVersion();
    }

    @Override
    public JsonObject getTAG() {
        return local.getTAG();
    }

    @Override
    public void getToken(String authorization, String signature, GetTokenCallback callback) {
        // Only the two strings are checked; the callback goes to the remote source as given.
        checkNotNull(authorization);
        checkNotNull(signature);
        remote.getToken(authorization, signature, callback);
    }

    @Override
    public String getUUID() {
        return local.getUUID();
    }

    @Override
    public void newInstallation(InstallationRequestModel request, NewInstallationCallback callback) {

        // Only the request is checked; a null callback reaches the remote source unchanged.
        checkNotNull(request);
        remote.newInstallation(request, callback);
    }

    @Override
    public JsonObject readTAGFile() {
        return local.readTAGFile();
    }

    @Override
    public void saveTAG(JsonObject tag) {
        local.saveTAG(tag);
    }

    @Override
    public void setClientToken(String clientToken) {
        local.setClientToken(clientToken);
    }

    @Override
    public void setClientTokenExpire(long clientTokenExpire) {
        local.setClientTokenExpire(clientTokenExpire);
    }

    @Override
    public void setLastVersion(long lastVersion) {
        local.setLastVersion(lastVersion);
    }

    @Override
    public void setUUID(String uuid) {
        local.setUUID(uuid);
    }

    /**
     * Same checks as the callback form, but the outcome comes back as the remote SyncResult
     * instead of through a callback.
     */
    @Override
    public SyncResult<TokenResponseModel> getToken(String authorization, String signature) {
        checkNotNull(authorization);
        checkNotNull(signature);
        return remote.getToken(authorization, signature);
    }

    @Override
    public SyncResult<InstallationResponseModel> newInstallation(InstallationRequestModel request) {
        // Mirrors the callback newInstallation: the request is checked, and the result is returned
        // rather than reported.
        checkNotNull(request);
        return remote.newInstallation(request);
    }
}
