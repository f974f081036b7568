/*
 * Supplies HeartBeatInfoRepositoryImpl directly from AppModule.provideHeartBeatInfoRepositoryImpl.
 * That method takes no inputs, so the factory holds only the module.
 */
package via.rider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import via.rider.features.heartbeat.HeartBeatInfoRepositoryImpl;

public final class HeartbeatFactory implements Factory<HeartBeatInfoRepositoryImpl> {
    private final AppModule appModule;

    public HeartbeatFactory(AppModule appModule) {
        this.appModule = appModule;
    }

    @Override
    public HeartBeatInfoRepositoryImpl get() {
        return provideHeartbeat(appModule);
    }

    public static HeartBeatInfoRepositoryImpl provideHeartbeat(AppModule appModule) {
        // Throws NullPointerException if the module returns null.
        return Preconditions.checkNotNullFromProvides(appModule.provideHeartBeatInfoRepositoryImpl());
    }
}
