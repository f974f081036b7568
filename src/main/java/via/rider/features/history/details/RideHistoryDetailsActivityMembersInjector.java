package via.rider.features.history.details;

import via.rider.features.authentication.domain.IsUserAuthenticatedUseCase;
import via.rider.features.history.GetHistoryEventLogoInfoUseCase;

/**
 * Static setters that fill RideHistoryDetailsActivity fields. Each one stores its argument
 * unchanged.
 */
public final class RideHistoryDetailsActivityMembersInjector implements dagger.b<RideHistoryDetailsActivity> {
  public static void injectAuthenticationDomainUseCase(RideHistoryDetailsActivity instance,
      IsUserAuthenticatedUseCase isUserAuthenticatedUseCase) {
    // The authentication use case is stored in the field named authManager.
    instance.authManager = isUserAuthenticatedUseCase;
  }

  public static void injectHistoryEventLogoInfoUseCase(RideHistoryDetailsActivity instance,
      GetHistoryEventLogoInfoUseCase getHistoryEventLogoInfoUseCase) {
    instance.logoInfoUseCase = getHistoryEventLogoInfoUseCase;
  }

  /**
   * Stores a SupportActionsProcessor into supportActionsProcessor.
   */
  public static void injectHistoryDetailsViewModel(RideHistoryDetailsActivity instance,
      SupportActionsProcessor supportActionsProcessor) {
    instance.supportActionsProcessor = supportActionsProcessor;
  }
}
