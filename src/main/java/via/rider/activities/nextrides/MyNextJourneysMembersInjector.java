package via.rider.activities.nextrides;

import via.rider.common.accessibility.interactors.LoadingAccessibilityAnnouncer;
import via.rider.features.cancellation.use_case.CancellationReasonsGate;
import via.rider.features.cancellation.usecase.CancelButtonLabelProvider;
import via.rider.features.dialog.DialogManager;
import via.rider.features.heartbeat.HeartbeatInfoRepository;
import via.rider.features.preschedule_confirmation.usecase.DateLabelFormatter;
import via.rider.features.preschedule_confirmation.usecase.DateRangeFormatter;

/**
 * Static setters that write MyNextJourneysActivity fields directly. Those fields must therefore
 * stay at least package-private.
 */
public final class MyNextJourneysMembersInjector implements dagger.b<MyNextJourneysActivity> {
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
   * The method and parameter names do not match the field set. This one assigns
   * dateLabelFormatter.
   */
  public static void injectPreScheduleConfirmationUseCase(MyNextJourneysActivity instance,
      DateLabelFormatter preScheduleConfirmationUseCase) {
    instance.dateLabelFormatter = preScheduleConfirmationUseCase;
  }

  /**
   * Assigns dateRangeFormatter, despite the dismiss-use-case naming.
   */
  public static void injectPreScheduleDismissUseCase(MyNextJourneysActivity instance,
      DateRangeFormatter preScheduleDismissUseCase) {
    instance.dateRangeFormatter = preScheduleDismissUseCase;
  }

  /**
   * Assigns cancelButtonLabelProvider.
   */
  public static void injectCancellationUseCase(MyNextJourneysActivity instance,
      CancelButtonLabelProvider cancellationUseCase) {
    instance.cancelButtonLabelProvider = cancellationUseCase;
  }

  /**
   * Assigns cancellationReasonsGate.
   */
  public static void injectCancellationUseCaseAlt(MyNextJourneysActivity instance,
      CancellationReasonsGate cancellationUseCaseAlt) {
    instance.cancellationReasonsGate = cancellationUseCaseAlt;
  }

  public static void injectHeartbeatManager(MyNextJourneysActivity instance,
      HeartbeatInfoRepository heartbeatManager) {
    instance.heartbeatInfoRepository = heartbeatManager;
  }
}
