package via.rider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import via.rider.features.heartbeat.HeartBeatInfoRepositoryImpl;

public final class HeartbeatFactory implements Factory<HeartBeatInfoRepositoryImpl> {
    /**
     * Bound under HeartBeatInfoRepositoryImpl itself, as declared in the Factory type argument.
     */
    public static HeartBeatInfoRepositoryImpl provideHeartbeat(AppModule appModule) {
        return Preconditions.d(appModule.provideHeartBeatInfoRepositoryImpl());
    }
}
