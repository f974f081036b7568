package via.rider;

import dagger.internal.i;

import via.rider.account.data_manager.AccountManager;
import via.rider.background.manager.AppForegroundMonitor;
import via.rider.features.heartbeat.HeartBeatManager;
import via.rider.features.heartbeat.HeartbeatInfoRepository;
import via.rider.features.heartbeat.mapper.HeartBeatInfoMapper;
import via.rider.features.heartbeat.network.HeartBeatApi;
import via.rider.util.ViaLocationProvider2;

public final class HeartBeatUseCaseFactory implements dagger.internal.e<HeartBeatManager> {
   public static HeartBeatManager provideHeartBeat(AppModule instance, AccountManager accountManager, HeartbeatInfoRepository heartbeatInfoRepository, AppForegroundMonitor appForegroundMonitor, ViaLocationProvider2 locationProvider, HeartBeatInfoMapper heartBeatInfoMapper, HeartBeatApi heartBeatApi) {
       return i.d(instance.provideHeartBeatManager(accountManager, heartbeatInfoRepository, appForegroundMonitor, locationProvider, heartBeatInfoMapper, heartBeatApi));    
   }
}
