/*
 * Fills the dependency fields of a MyNextJourneysActivity from seven javax.inject providers.
 * injectMembers takes one value from each provider and passes it to a public static helper, and
 * each helper writes one field, in the order the providers are declared. The helpers assign the
 * activity's fields directly, so those fields must be visible from this package, and several
 * helper and parameter names differ from the field and type they handle.
 */
package via.rider.activities.nextrides;

import javax.inject.Provider;
import via.rider.common.accessibility.interactors.LoadingAccessibilityAnnouncer;
import via.rider.features.cancellation.use_case.CancellationReasonsGate;
import via.rider.features.cancellation.usecase.CancelButtonLabelProvider;
import via.rider.features.dialog.DialogManager;
import via.rider.features.heartbeat.HeartbeatInfoRepository;
import via.rider.features.preschedule_confirmation.usecase.DateLabelFormatter;
import via.rider.features.preschedule_confirmation.usecase.DateRangeFormatter;

public final class MyNextJourneysMembersInjector implements dagger.MembersInjector<MyNextJourneysActivity> {
  private final Provider<LoadingAccessibilityAnnouncer> accessibilityInteractorProvider;
  private final Provider<DialogManager> dialogManagerProvider;
  private final Provider<DateLabelFormatter> preScheduleConfirmationUseCaseProvider;
  private final Provider<DateRangeFormatter> preScheduleDismissUseCaseProvider;
  private final Provider<CancelButtonLabelProvider> cancellationUseCaseProvider;
  private final Provider<CancellationReasonsGate> cancellationUseCaseAltProvider;
  private final Provider<HeartbeatInfoRepository> heartbeatManagerProvider;

  /**
   * Only stores the providers; no dependency is resolved until injectMembers runs.
   */
  public MyNextJourneysMembersInjector(Provider<LoadingAccessibilityAnnouncer> accessibilityInteractorProvider, Provider<DialogManager> dialogManagerProvider, Provider<DateLabelFormatter> preScheduleConfirmationUseCaseProvider, Provider<DateRangeFormatter> preScheduleDismissUseCaseProvider, Provider<CancelButtonLabelProvider> cancellationUseCaseProvider, Provider<CancellationReasonsGate> cancellationUseCaseAltProvider, Provider<HeartbeatInfoRepository> heartbeatManagerProvider) {
    this.accessibilityInteractorProvider = accessibilityInteractorProvider;
    this.dialogManagerProvider = dialogManagerProvider;
    this.preScheduleConfirmationUseCaseProvider = preScheduleConfirmationUseCaseProvider;
    this.preScheduleDismissUseCaseProvider = preScheduleDismissUseCaseProvider;
    this.cancellationUseCaseProvider = cancellationUseCaseProvider;
    this.cancellationUseCaseAltProvider = cancellationUseCaseAltProvider;
    this.heartbeatManagerProvider = heartbeatManagerProvider;
  }

  @Override
  public void injectMembers(MyNextJourneysActivity instance) {
    // Provider.get is called on every injectMembers call, so whether an activity gets a shared or
    // a fresh instance depends on how each provider is bound.
    injectAccessibilityInteractor(instance, accessibilityInteractorProvider.get());
    injectDialogManager(instance, dialogManagerProvider.get());
    injectPreScheduleConfirmationUseCase(instance, preScheduleConfirmationUseCaseProvider.get());
    injectPreScheduleDismissUseCase(instance, preScheduleDismissUseCaseProvider.get());
    injectCancellationUseCase(instance, cancellationUseCaseProvider.get());
    injectCancellationUseCaseAlt(instance, cancellationUseCaseAltProvider.get());
    injectHeartbeatManager(instance, heartbeatManagerProvider.get());
  }

  /**
   * Each static helper sets a single field and can be called on its own, without building this
   * injector.
   */
  public static void injectAccessibilityInteractor(
      MyNextJourneysActivity instance,
      LoadingAccessibilityAnnouncer accessibilityInteractor) {
    instance.loadingAccessibilityAnnouncer = accessibilityInteractor;
  }

  public static void injectDialogManager(MyNextJourneysActivity instance,
      DialogManager dialogManager) {
    instance.dialogManager = dialogManager;
  }

  /**
   * Stores the DateLabelFormatter in dateLabelFormatter; the method and parameter use the
   * pre-schedule confirmation wording.
   */
  public static void injectPreScheduleConfirmationUseCase(MyNextJourneysActivity instance,
      DateLabelFormatter preScheduleConfirmationUseCase) {
    instance.dateLabelFormatter = preScheduleConfirmationUseCase;
  }

  /**
   * Stores the DateRangeFormatter in dateRangeFormatter, under the pre-schedule dismiss wording.
   */
  public static void injectPreScheduleDismissUseCase(MyNextJourneysActivity instance,
      DateRangeFormatter preScheduleDismissUseCase) {
    instance.dateRangeFormatter = preScheduleDismissUseCase;
  }

  /**
   * The CancelButtonLabelProvider lands in cancelButtonLabelProvider.
   */
  public static void injectCancellationUseCase(MyNextJourneysActivity instance,
      CancelButtonLabelProvider cancellationUseCase) {
    instance.cancelButtonLabelProvider = cancellationUseCase;
  }

  /**
   * The CancellationReasonsGate from the Alt provider lands in cancellationReasonsGate.
   */
  public static void injectCancellationUseCaseAlt(MyNextJourneysActivity instance,
      CancellationReasonsGate cancellationUseCaseAlt) {
    instance.cancellationReasonsGate = cancellationUseCaseAlt;
  }

  /**
   * The HeartbeatInfoRepository goes into heartbeatInfoRepository.
   */
  public static void injectHeartbeatManager(MyNextJourneysActivity instance,
      HeartbeatInfoRepository heartbeatManager) {
    instance.heartbeatInfoRepository = heartbeatManager;
  }
}
