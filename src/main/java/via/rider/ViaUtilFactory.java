package via.rider;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import via.rider.util.ClientUtil;

public final class ViaUtilFactory implements Factory<ClientUtil> {
    /**
     * Returns ClientUtil, which CommonRepositoryFactory2 and UtilStringFactory both take as input.
     */
    public static ClientUtil provideViaUtil(AppModule appModule, Context context) {
        return Preconditions.d(appModule.provideClientUtil(context));
    }
}
