/*
 * Registration and token refresh run as one synchronous pass that reads and writes the
 * repository's stored UUID, token and expiry. The callback entry point runs the same pass and
 * sends its result on. If either network step fails, the pass stops and returns access false with
 * the server's code and detail. The order of the steps matters because the token request signs
 * with the UUID.
 */
package ir.zenvadex.module.client.domain.usecase;

import ir.zenvadex.base.UseCase;
import ir.zenvadex.base.UseCaseError;
import ir.zenvadex.base.baseprovider.model.ErrorModel;
import ir.zenvadex.base.baseprovider.remote.SyncResult;
import ir.zenvadex.data.model.InstallationResponseModel;
import ir.zenvadex.data.model.TokenResponseModel;
import ir.zenvadex.data.source.ClientRepository;

import static ir.zenvadex.helper.PreconditionsHelper.checkNotNull;

/**
 * Makes sure this client may call the backend: registered (an installation UUID, asked for once
 * and stored) and holding an unexpired client token (asked for with the APK hash as password and
 * the UUID as signature, stored with its expiry). A stored unexpired token is used as it is.
 */
public class CheckClientAccess extends UseCase<CheckClientAccess.RequestValues, CheckClientAccess.ResponseValue, CheckClientAccess.ResponseError> {

    private final ClientRepository clientRepository;

    public CheckClientAccess(ClientRepository clientRepository) {
        this.clientRepository = checkNotNull(clientRepository, "clientRepository cannot be null!");
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        // Both entry points share one path. The error field, not the access flag, decides whether
        // onSuccess or onError is called.
        ResponseValue result = executeUseCaseSync(requestValues);
        if (result.getError() == null) {
            getUseCaseCallback().onSuccess(result);
        } else {
            getUseCaseCallback().onError(result.getError());
        }
    }

    @Override
    protected ResponseValue executeUseCaseSync(RequestValues requestValues) {
        String uuid = clientRepository.getUUID();
        if (uuid == null) {
            // This runs only when no UUID is stored yet, so a device registers once and later runs
            // skip the call.
            SyncResult<InstallationResponseModel> installation = clientRepository.newInstallation(clientRepository.getInstallationInfo());
            if (!installation.isSuccessful()) {
                return failed(installation.getError());
            }
            uuid = installation.getData().getUuid();
            clientRepository.setUUID(uuid);
        }

        // A stored token is reused only while its expiry is still in the future. If the expiry
        // equals the current millisecond, a new token is fetched.
        if (clientRepository.getClientToken() != null && clientRepository.getClientTokenExpire() > System.currentTimeMillis()) {
            return new ResponseValue(true, null);
        }

        String password = clientRepository.getApkHashCode();
        // A missing APK hash is sent as an empty password, not as null.
        SyncResult<TokenResponseModel> token = clientRepository.getToken(password == null ? "" : password, uuid);
        if (!token.isSuccessful()) {
            return failed(token.getError());
        }
        clientRepository.setClientToken(token.getData().getAccess_token());
        // expires_in is in seconds, so a value of 3600 sets the stored expiry 3,600,000 ms after
        // now.
        clientRepository.setClientTokenExpire(System.currentTimeMillis() + token.getData().getExpires_in() * 1000);
        return new ResponseValue(true, null);
    }

    /**
     * Copies the server error's code and detail into the use case error.
     */
    private static ResponseValue failed(ErrorModel error) {
        return new ResponseValue(false, new ResponseError(error.getCode(), error.getDetail()));
    }

    public static class RequestValues implements UseCase.RequestValues {
    }

    public static class ResponseValue implements UseCase.ResponseValue {
        private final boolean access;
        private final ResponseError error;

        public ResponseValue(boolean access, ResponseError error) {
            this.access = access;
            this.error = error;
        }

        public boolean isAccess() {
            return access;
        }

        public ResponseError getError() {
            return error;
        }
    }

    public static class ResponseError extends UseCaseError {
        public ResponseError(int code, String message) {
            super(code, message);
        }
    }
}
