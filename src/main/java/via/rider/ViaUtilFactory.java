/*
 * Supplies ClientUtil by handing the injected Context to AppModule.provideClientUtil.
 */
package via.rider;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import via.rider.util.ClientUtil;

public final class ViaUtilFactory implements Factory<ClientUtil> {
    private final AppModule appModule;
    private final Provider<Context> contextProvider;

    public ViaUtilFactory(AppModule appModule, Provider<Context> contextProvider) {
        this.appModule = appModule;
        this.contextProvider = contextProvider;
    }

    @Override
    public ClientUtil get() {
        // Each call resolves the Context and invokes the module; whether consumers share one
        // ClientUtil depends on how this binding is scoped.
        return provideViaUtil(appModule, contextProvider.get());
    }

    /**
     * Returns ClientUtil, which RemoteRiderConfigurationRepositoryFactory and UtilStringFactory both take as input.
     */
    public static ClientUtil provideViaUtil(AppModule appModule, Context context) {
        // A null ClientUtil from the module is rejected with NullPointerException.
        return Preconditions.checkNotNullFromProvides(appModule.provideClientUtil(context));
    }
}
