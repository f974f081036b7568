/*
 * Fills the eight dependency fields of a SearchingForDriverActivity from javax.inject providers.
 * injectMembers calls get on each provider and hands the value to a matching public static helper,
 * and each helper writes one field, in the order the providers are declared. Those fields are
 * assigned directly, so they must be visible from this package. Several helpers write fields whose
 * names differ from the helper or parameter name, which matters when searching for where a field
 * is set.
 */
package via.rider.activities.searchingfordriver;

import dagger.MembersInjector;

import javax.inject.Provider;
import via.rider.activities.searchingfordriver.usecase.SearchingForDriverUseCase;
import via.rider.eventbus.BusProvider;
import via.rider.features.extra_passengers.di.repository.ProposalFlowHelperRepository;
import via.rider.features.heartbeat.HeartBeatInfoUseCase;
import via.rider.features.heartbeat.HeartBeatManager;
import via.rider.features.heartbeat.HeartbeatInfoRepository;
import via.rider.infra.exception.ExceptionHandlerWrapper;
import via.rider.repository.RideProposalRepository;

public final class SearchingForDriverMembersInjector implements MembersInjector<SearchingForDriverActivity> {
  private final Provider<SearchingForDriverUseCase> searchingForDriverUseCaseProvider;
  private final Provider<HeartBeatManager> heartbeatCallbackProvider;
  private final Provider<HeartbeatInfoRepository> heartbeatManagerProvider;
  private final Provider<BusProvider> eventBusProvider;
  private final Provider<ExceptionHandlerWrapper> exceptionHandlerWrapperProvider;
  private final Provider<HeartBeatInfoUseCase> heartbeatSenderProvider;
  private final Provider<RideProposalRepository> rideProposalRepositoryProvider;
  private final Provider<ProposalFlowHelperRepository> proposalFlowHelperRepositoryProvider;

  /**
   * Only stores the providers; nothing is created until injectMembers runs.
   */
  public SearchingForDriverMembersInjector(Provider<SearchingForDriverUseCase> searchingForDriverUseCaseProvider, Provider<HeartBeatManager> heartbeatCallbackProvider, Provider<HeartbeatInfoRepository> heartbeatManagerProvider, Provider<BusProvider> eventBusProvider, Provider<ExceptionHandlerWrapper> exceptionHandlerWrapperProvider, Provider<HeartBeatInfoUseCase> heartbeatSenderProvider, Provider<RideProposalRepository> rideProposalRepositoryProvider, Provider<ProposalFlowHelperRepository> proposalFlowHelperRepositoryProvider) {
    this.searchingForDriverUseCaseProvider = searchingForDriverUseCaseProvider;
    this.heartbeatCallbackProvider = heartbeatCallbackProvider;
    this.heartbeatManagerProvider = heartbeatManagerProvider;
    this.eventBusProvider = eventBusProvider;
    this.exceptionHandlerWrapperProvider = exceptionHandlerWrapperProvider;
    this.heartbeatSenderProvider = heartbeatSenderProvider;
    this.rideProposalRepositoryProvider = rideProposalRepositoryProvider;
    this.proposalFlowHelperRepositoryProvider = proposalFlowHelperRepositoryProvider;
  }

  @Override
  public void injectMembers(SearchingForDriverActivity instance) {
    // Each call does one get per provider, so whether instances are shared across activities
    // depends on each binding's scope.
    injectSearchingForDriverUseCase(instance, searchingForDriverUseCaseProvider.get());
    injectHeartbeatCallback(instance, heartbeatCallbackProvider.get());
    injectHeartbeatManager(instance, heartbeatManagerProvider.get());
    injectRiderEventBus(instance, eventBusProvider.get());
    injectExceptionHandler(instance, exceptionHandlerWrapperProvider.get());
    injectHeartbeatScheduler(instance, heartbeatSenderProvider.get());
    injectRideProposalRepository(instance, rideProposalRepositoryProvider.get());
    injectProposalFlowHelperRepository(instance, proposalFlowHelperRepositoryProvider.get());
  }

  /**
   * The SearchingForDriverUseCase is stored in cameraUpdateUseCase.
   */
  public static void injectSearchingForDriverUseCase(SearchingForDriverActivity instance,
      SearchingForDriverUseCase searchingForDriverUseCase) {
    instance.cameraUpdateUseCase = searchingForDriverUseCase;
  }

  /**
   * The HeartBeatManager from heartbeatCallbackProvider is stored in heartbeatTimer.
   */
  public static void injectHeartbeatCallback(SearchingForDriverActivity instance,
      HeartBeatManager heartbeatCallback) {
    instance.heartbeatTimer = heartbeatCallback;
  }

  /**
   * The HeartbeatInfoRepository goes into a field named heartbeatManager, separate from
   * heartbeatTimer.
   */
  public static void injectHeartbeatManager(SearchingForDriverActivity instance,
      HeartbeatInfoRepository heartbeatManager) {
    instance.heartbeatManager = heartbeatManager;
  }

  public static void injectRiderEventBus(SearchingForDriverActivity instance, BusProvider eventBus) {
    instance.eventBus = eventBus;
  }

  public static void injectExceptionHandler(SearchingForDriverActivity instance,
      ExceptionHandlerWrapper exceptionHandlerWrapper) {
    instance.exceptionHandlerWrapper = exceptionHandlerWrapper;
  }

  /**
   * injectHeartbeatScheduler stores the HeartBeatInfoUseCase in heartbeatSender.
   */
  public static void injectHeartbeatScheduler(SearchingForDriverActivity instance,
      HeartBeatInfoUseCase heartbeatSender) {
    instance.heartbeatSender = heartbeatSender;
  }

  public static void injectRideProposalRepository(SearchingForDriverActivity instance,
      RideProposalRepository rideProposalRepository) {
    instance.rideProposalRepository = rideProposalRepository;
  }

  public static void injectProposalFlowHelperRepository(SearchingForDriverActivity instance,
      ProposalFlowHelperRepository proposalFlowHelperRepository) {
    instance.proposalFlowHelperRepository = proposalFlowHelperRepository;
  }
}
