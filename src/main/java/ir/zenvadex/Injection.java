/*
 * Static factories for the shared use-case runner and the client-access check. The runner is one
 * process-wide instance, while each provideCheckClientAccess call makes a new use case.
 */
package ir.zenvadex;

import android.content.Context;

import ir.zenvadex.base.UseCaseHandler;
import ir.zenvadex.data.source.ClientRepository;
import ir.zenvadex.data.source.local.LocalClientDataSource;
import ir.zenvadex.data.source.remote.ClientRemoteDataSource;
import ir.zenvadex.helper.PreconditionsHelper;
import ir.zenvadex.module.client.domain.usecase.CheckClientAccess;

/**
 * Providers shared by every module of the SDK; the modules' own Injection classes extend it.
 */
public class Injection {

    public static UseCaseHandler provideUseCaseHandler() {
        return UseCaseHandler.getInstance();
    }

    public static CheckClientAccess provideCheckClientAccess(Context context) {
        PreconditionsHelper.checkNotNull(context);
        // The local and remote client sources are both built from one context and passed to
        // ClientRepository.getInstance.
        return new CheckClientAccess(ClientRepository.getInstance(LocalClientDataSource.getInstance(context),
                ClientRemoteDataSource.getInstance(context)));
    }
}
