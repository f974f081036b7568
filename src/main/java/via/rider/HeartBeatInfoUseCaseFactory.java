/*
 * Supplies a HeartBeatInfoUseCase by resolving a HeartbeatInfoRepository from its provider and
 * passing it to AppModule.provideHeartBeatInfoUseCase. The result is checked for null.
 */
package via.rider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import via.rider.features.heartbeat.HeartBeatInfoUseCase;
import via.rider.features.heartbeat.HeartbeatInfoRepository;

public final class HeartBeatInfoUseCaseFactory implements Factory<HeartBeatInfoUseCase> {
  private final AppModule module;

  private final Provider<HeartbeatInfoRepository> heartbeatInfoRepositoryProvider;

  public HeartBeatInfoUseCaseFactory(AppModule module,
      Provider<HeartbeatInfoRepository> heartbeatInfoRepositoryProvider) {
    this.module = module;
    this.heartbeatInfoRepositoryProvider = heartbeatInfoRepositoryProvider;
  }

  @Override
  public HeartBeatInfoUseCase get() {
    // The repository is requested from its provider each time, so its lifetime follows the graph's
    // binding for it rather than this class.
    return provideHeartBeatInfoUseCase(module, heartbeatInfoRepositoryProvider.get());
  }

  /**
   * Throws when the module returns null.
   */
  public static HeartBeatInfoUseCase provideHeartBeatInfoUseCase(AppModule instance,
      HeartbeatInfoRepository heartbeatInfoRepository) {
    return Preconditions.checkNotNullFromProvides(instance.provideHeartBeatInfoUseCase(heartbeatInfoRepository));
  }
}
