/*
 * Passes the concrete HeartBeatInfoRepositoryImpl from its provider through
 * AppModule.provideHeartBeatInfoRepository and exposes it as the HeartbeatInfoRepository
 * interface. GetPassengersAndLuggageUseCaseFactory and HeartBeatUseCaseFactory both take that
 * interface type as an input. A null result throws NullPointerException.
 */
package via.rider;

import dagger.internal.Preconditions;

import javax.inject.Provider;
import via.rider.features.heartbeat.HeartBeatInfoRepositoryImpl;
import via.rider.features.heartbeat.HeartbeatInfoRepository;

public final class HeartBeatRepositoryFactory implements dagger.internal.Factory<HeartbeatInfoRepository> {
   private final AppModule instance;
   /**
    * The implementation is spelled HeartBeat and the interface Heartbeat, and Java names are
    * case-sensitive.
    */
   private final Provider<HeartBeatInfoRepositoryImpl> heartBeatInfoRepositoryProvider;

   public HeartBeatRepositoryFactory(AppModule instance, Provider<HeartBeatInfoRepositoryImpl> heartBeatInfoRepositoryProvider) {
      this.instance = instance;
      this.heartBeatInfoRepositoryProvider = heartBeatInfoRepositoryProvider;
   }

   @Override
   public HeartbeatInfoRepository get() {
      return provideHeartBeatRepository(instance, heartBeatInfoRepositoryProvider.get());
   }

   public static HeartbeatInfoRepository provideHeartBeatRepository(AppModule instance, HeartBeatInfoRepositoryImpl heartBeatInfoRepository) {
       return Preconditions.checkNotNullFromProvides(instance.provideHeartBeatInfoRepository(heartBeatInfoRepository));    
   }
}
