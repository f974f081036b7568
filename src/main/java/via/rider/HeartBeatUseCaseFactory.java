/*
 * Builds the HeartBeatManager from six inputs: the account manager, the heartbeat info repository,
 * the app foreground monitor, the location provider, the heartbeat info mapper and the heartbeat
 * API. get() resolves all six in that order and passes them through the static provideHeartBeat to
 * AppModule.provideHeartBeatManager. That method throws NullPointerException if the module returns
 * null. The class name speaks of a use case while the bound type is HeartBeatManager, so search by
 * the type when tracing consumers.
 */
package via.rider;

import dagger.internal.Preconditions;

import javax.inject.Provider;
import via.rider.account.data_manager.AccountManager;
import via.rider.background.manager.AppForegroundMonitor;
import via.rider.features.heartbeat.HeartBeatManager;
import via.rider.features.heartbeat.HeartbeatInfoRepository;
import via.rider.features.heartbeat.mapper.HeartBeatInfoMapper;
import via.rider.features.heartbeat.network.HeartBeatApi;
import via.rider.util.ViaLocationProvider;

public final class HeartBeatUseCaseFactory implements dagger.internal.Factory<HeartBeatManager> {
   private final AppModule instance;
   private final Provider<AccountManager> accountManagerProvider;
   /**
    * Typed as the interface that HeartBeatRepositoryFactory produces, not its implementation.
    */
   private final Provider<HeartbeatInfoRepository> heartbeatInfoRepositoryProvider;
   private final Provider<AppForegroundMonitor> appForegroundMonitorProvider;
   private final Provider<ViaLocationProvider> locationProviderProvider;
   private final Provider<HeartBeatInfoMapper> heartBeatInfoMapperProvider;
   private final Provider<HeartBeatApi> heartBeatApiProvider;

   public HeartBeatUseCaseFactory(AppModule instance, Provider<AccountManager> accountManagerProvider, Provider<HeartbeatInfoRepository> heartbeatInfoRepositoryProvider, Provider<AppForegroundMonitor> appForegroundMonitorProvider, Provider<ViaLocationProvider> locationProviderProvider, Provider<HeartBeatInfoMapper> heartBeatInfoMapperProvider, Provider<HeartBeatApi> heartBeatApiProvider) {
      this.instance = instance;
      this.accountManagerProvider = accountManagerProvider;
      this.heartbeatInfoRepositoryProvider = heartbeatInfoRepositoryProvider;
      this.appForegroundMonitorProvider = appForegroundMonitorProvider;
      this.locationProviderProvider = locationProviderProvider;
      this.heartBeatInfoMapperProvider = heartBeatInfoMapperProvider;
      this.heartBeatApiProvider = heartBeatApiProvider;
   }

   @Override
   public HeartBeatManager get() {
      // All six provider lookups run before the module call. If any of them throws, no manager is
      // built, and nothing is cached for the next call.
      return provideHeartBeat(instance, accountManagerProvider.get(), heartbeatInfoRepositoryProvider.get(), appForegroundMonitorProvider.get(), locationProviderProvider.get(), heartBeatInfoMapperProvider.get(), heartBeatApiProvider.get());
   }

   /**
    * All six parameter types differ, so a reordering that mismatches the module call fails to
    * compile instead of silently swapping values.
    */
   public static HeartBeatManager provideHeartBeat(AppModule instance, AccountManager accountManager, HeartbeatInfoRepository heartbeatInfoRepository, AppForegroundMonitor appForegroundMonitor, ViaLocationProvider locationProvider, HeartBeatInfoMapper heartBeatInfoMapper, HeartBeatApi heartBeatApi) {
       return Preconditions.checkNotNullFromProvides(instance.provideHeartBeatManager(accountManager, heartbeatInfoRepository, appForegroundMonitor, locationProvider, heartBeatInfoMapper, heartBeatApi));    
   }
}
