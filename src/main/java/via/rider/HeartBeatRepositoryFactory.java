package via.rider;

import dagger.internal.i;

import via.rider.features.heartbeat.HeartBeatInfoRepositoryImpl;
import via.rider.features.heartbeat.HeartbeatInfoRepository;

public final class HeartBeatRepositoryFactory implements dagger.internal.e<HeartbeatInfoRepository> {
   /**
    * Hands the concrete HeartBeatInfoRepositoryImpl to the module and exposes the result as the
    * HeartbeatInfoRepository interface.
    */
   public static HeartbeatInfoRepository provideHeartBeatRepository(AppModule instance, HeartBeatInfoRepositoryImpl heartBeatInfoRepository) {
       return i.d(instance.provideHeartBeatInfoRepository(heartBeatInfoRepository));    
   }
}
