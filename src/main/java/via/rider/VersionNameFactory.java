package via.rider;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class VersionNameFactory implements Factory<String> {
    private final AppModule appModule;
    private final Provider<Context> contextProvider;

    public VersionNameFactory(AppModule appModule, Provider<Context> contextProvider) {
        this.appModule = appModule;
        this.contextProvider = contextProvider;
    }

    @Override
    public String get() {
        return provideString(appModule, contextProvider.get());
    }

    /**
     * Returns the version name from AppModule, whatever the class name suggests.
     */
    public static String provideString(AppModule appModule, Context context) {
        return Preconditions.checkNotNullFromProvides(appModule.provideVersionName(context));
    }
}
