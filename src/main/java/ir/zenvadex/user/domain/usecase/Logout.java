/*
 * Logs out in a fixed order: the baas logout runs synchronously through the injected handler, then
 * the stored login is cleared, then the stored token is read back. Both forms do the same work,
 * and the async one passes the sync result on as a success.
 */
package ir.zenvadex.user.domain.usecase;

import ir.zenvadex.base.UseCase;
import ir.zenvadex.base.UseCaseHandler;
import ir.zenvadex.user.data.source.UserRepository;
import ir.zenvadex.user.domain.usecase.baas.BaasLogout;

import static ir.zenvadex.helper.PreconditionsHelper.checkNotNull;

/**
 * Logs out of the baas module and clears the stored login; clear tells whether no user token is
 * left.
 */
public class Logout extends UseCase<Logout.RequestValues, Logout.ResponseValue, UseCase.ResponseError> {

    private final UserRepository userRepository;
    private final UseCaseHandler useCaseHandler;
    private final BaasLogout baasLogout;

    public Logout(UserRepository userRepository, UseCaseHandler useCaseHandler, BaasLogout baasLogout) {
        this.userRepository = checkNotNull(userRepository, "userRepository cannot be null!");
        this.useCaseHandler = checkNotNull(useCaseHandler, "useCaseHandler cannot be null!");
        this.baasLogout = checkNotNull(baasLogout, "baasLogout cannot be null!");
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        // There is no error path; a clear that left a token behind shows up as clear false inside
        // a success.
        getUseCaseCallback().onSuccess(executeUseCaseSync(requestValues));
    }

    @Override
    protected ResponseValue executeUseCaseSync(RequestValues requestValues) {
        // Its result is not read, so the stored login is cleared whatever the baas logout returns.
        useCaseHandler.executeSync(baasLogout, new BaasLogout.RequestValues());
        userRepository.clearLogin();
        // Reading the token back after clearLogin makes clear report what storage holds: true when
        // no token remains.
        return new ResponseValue(userRepository.getUserToken() == null);
    }

    public static class RequestValues implements UseCase.RequestValues {
    }

    public static class ResponseValue implements UseCase.ResponseValue {
        private final boolean clear;

        public ResponseValue(boolean clear) {
            this.clear = clear;
        }

        public boolean isClear() {
            return clear;
        }
    }
}
