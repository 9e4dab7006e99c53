/*
 * Builds the user module's use cases by hand. Each factory creates a new use-case object wired to
 * the user repository and, where needed, to helpers from the base Injection class. The repository
 * is fetched through the getInstance factories of UserRepository and its local and remote data
 * sources on every call, rather than kept in a field. Composite use cases such as RegisterResume
 * and ConfirmResume are assembled from other providers here, so one call builds a small graph.
 * Every provider that takes a context checks it for null first.
 */
package ir.zenvadex.user;

import android.content.Context;

import ir.zenvadex.helper.PreconditionsHelper;
import ir.zenvadex.user.data.source.UserRepository;
import ir.zenvadex.user.data.source.local.LocalUserDataSource;
import ir.zenvadex.user.data.source.remote.UserRemoteDataSource;
import ir.zenvadex.user.domain.usecase.CheckLogin;
import ir.zenvadex.user.domain.usecase.Confirm;
import ir.zenvadex.user.domain.usecase.ConfirmResume;
import ir.zenvadex.user.domain.usecase.GetUserInfo;
import ir.zenvadex.user.domain.usecase.GetUserToken;
import ir.zenvadex.user.domain.usecase.LoginWithGoogle;
import ir.zenvadex.user.domain.usecase.Logout;
import ir.zenvadex.user.domain.usecase.Register;
import ir.zenvadex.user.domain.usecase.RegisterResume;
import ir.zenvadex.user.domain.usecase.UpdateUserInfo;
import ir.zenvadex.user.domain.usecase.UserCreateValidOtp;
import ir.zenvadex.user.domain.usecase.UserGetValidOtp;
import ir.zenvadex.user.domain.usecase.UserInValidOtp;
import ir.zenvadex.user.domain.usecase.UserRemoveValidOtp;
import ir.zenvadex.user.domain.usecase.baas.BaasLogin;
import ir.zenvadex.user.domain.usecase.baas.BaasLogout;

public class Injection extends ir.zenvadex.Injection {

    /**
     * The same context feeds both the local and the remote data-source factories, which are then
     * handed to the repository factory.
     */
    public static UserRepository provideUserRepository(Context context) {
        PreconditionsHelper.checkNotNull(context);
        return UserRepository.getInstance(LocalUserDataSource.getInstance(context),
                UserRemoteDataSource.getInstance(context));
    }

    public static CheckLogin provideCheckLogin(Context context) {
        PreconditionsHelper.checkNotNull(context);
        // CheckLogin needs only the repository, with no client-access helper.
        return new CheckLogin(provideUserRepository(context));
    }

    public static LoginWithGoogle provideLoginWithGoogle(Context context) {
        PreconditionsHelper.checkNotNull(context);
        // The access helper is called on the parent class by its qualified name, so that class's
        // version is used.
        return new LoginWithGoogle(provideUserRepository(context),
                ir.zenvadex.Injection.provideCheckClientAccess(context));
    }

    /**
     * Only wraps the token; nothing here checks it for null.
     */
    public static LoginWithGoogle.RequestValues provideRequestLoginWithGoogle(String token) {
        return new LoginWithGoogle.RequestValues(token);
    }

    public static Register provideRegister(Context context) {
        PreconditionsHelper.checkNotNull(context);
        return new Register(provideUserRepository(context), ir.zenvadex.Injection.provideCheckClientAccess(context));
    }

    public static RegisterResume provideRegisterResume(Context context) {
        PreconditionsHelper.checkNotNull(context);
        // RegisterResume gets freshly built Register, create-OTP and remove-OTP use cases, and
        // each does its own repository lookup.
        return new RegisterResume(provideUserRepository(context), provideRegister(context), provideUserCreateValidOtp(context),
                provideUserRemoveValidOtp(context));
    }

    /**
     * Returns a Confirm use case; provideVerifyResume builds on it.
     */
    public static Confirm provideVerify(Context context) {
        PreconditionsHelper.checkNotNull(context);
        return new Confirm(provideUserRepository(context), ir.zenvadex.Injection.provideCheckClientAccess(context));
    }

    public static ConfirmResume provideVerifyResume(Context context) {
        PreconditionsHelper.checkNotNull(context);
        // ConfirmResume combines Confirm with the remove-OTP and invalid-OTP use cases.
        return new ConfirmResume(provideUserRepository(context), provideVerify(context), provideUserRemoveValidOtp(context),
                provideUserInValidOtp(context));
    }

    public static GetUserInfo provideGetUserInfo(Context context) {
        PreconditionsHelper.checkNotNull(context);
        // GetUserInfo also receives a new BaasLogin besides the repository and the access helper.
        return new GetUserInfo(provideUserRepository(context), ir.zenvadex.Injection.provideCheckClientAccess(context),
                provideBaasLogin());
    }

    public static UpdateUserInfo provideUpdateUserInfo(Context context) {
        PreconditionsHelper.checkNotNull(context);
        return new UpdateUserInfo(provideUserRepository(context), ir.zenvadex.Injection.provideCheckClientAccess(context));
    }

    public static GetUserToken provideGetUserToken(Context context) {
        PreconditionsHelper.checkNotNull(context);
        return new GetUserToken(provideUserRepository(context));
    }

    public static UserCreateValidOtp provideUserCreateValidOtp(Context context) {
        PreconditionsHelper.checkNotNull(context);
        return new UserCreateValidOtp(provideUserRepository(context));
    }

    public static UserGetValidOtp provideUserGetValidOtp(Context context) {
        PreconditionsHelper.checkNotNull(context);
        return new UserGetValidOtp(provideUserRepository(context));
    }

    public static UserRemoveValidOtp provideUserRemoveValidOtp(Context context) {
        PreconditionsHelper.checkNotNull(context);
        return new UserRemoveValidOtp(provideUserRepository(context));
    }

    public static UserInValidOtp provideUserInValidOtp(Context context) {
        PreconditionsHelper.checkNotNull(context);
        return new UserInValidOtp(provideUserRepository(context));
    }

    /**
     * Takes no context, so there is no null check; each call builds a new instance.
     */
    public static BaasLogin provideBaasLogin() {
        return new BaasLogin();
    }

    public static BaasLogout provideBaasLogout() {
        return new BaasLogout();
    }

    public static Logout provideLogout(Context context) {
        PreconditionsHelper.checkNotNull(context);
        // Logout receives the base use-case handler and a new BaasLogout along with the
        // repository.
        return new Logout(provideUserRepository(context), ir.zenvadex.Injection.provideUseCaseHandler(), provideBaasLogout());
    }
}
