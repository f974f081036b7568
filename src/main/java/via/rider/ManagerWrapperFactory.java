package via.rider;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import via.rider.managers.BaseServerSettings;

public final class ManagerWrapperFactory implements Factory<BaseServerSettings> {
    /**
     * Yields BaseServerSettings from AppModule's provideContextManager, using the given Context.
     */
    public static BaseServerSettings provideManagerWrapper(AppModule appModule, Context context) {
        return Preconditions.d(appModule.provideContextManager(context));
    }
}
