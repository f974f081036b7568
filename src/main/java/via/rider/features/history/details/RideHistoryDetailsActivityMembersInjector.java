/*
 * Fills three fields of a RideHistoryDetailsActivity from providers. injectMembers resolves each
 * provider once per call and hands the value to a static setter, which assigns it directly to a
 * field of the activity; those fields must therefore be visible from this package.
 */
package via.rider.features.history.details;

import javax.inject.Provider;
import via.rider.features.authentication.domain.IsUserAuthenticatedUseCase;
import via.rider.features.history.GetHistoryEventLogoInfoUseCase;

public final class RideHistoryDetailsActivityMembersInjector implements dagger.MembersInjector<RideHistoryDetailsActivity> {
  private final Provider<IsUserAuthenticatedUseCase> isUserAuthenticatedUseCaseProvider;
  private final Provider<GetHistoryEventLogoInfoUseCase> getHistoryEventLogoInfoUseCaseProvider;
  private final Provider<SupportActionsProcessor> supportActionsProcessorProvider;

  public RideHistoryDetailsActivityMembersInjector(Provider<IsUserAuthenticatedUseCase> isUserAuthenticatedUseCaseProvider, Provider<GetHistoryEventLogoInfoUseCase> getHistoryEventLogoInfoUseCaseProvider, Provider<SupportActionsProcessor> supportActionsProcessorProvider) {
    this.isUserAuthenticatedUseCaseProvider = isUserAuthenticatedUseCaseProvider;
    this.getHistoryEventLogoInfoUseCaseProvider = getHistoryEventLogoInfoUseCaseProvider;
    this.supportActionsProcessorProvider = supportActionsProcessorProvider;
  }

  @Override
  public void injectMembers(RideHistoryDetailsActivity instance) {
    // This order is the order in which the providers are resolved; a provider that throws leaves
    // the later fields unset.
    injectAuthenticationDomainUseCase(instance, isUserAuthenticatedUseCaseProvider.get());
    injectHistoryEventLogoInfoUseCase(instance, getHistoryEventLogoInfoUseCaseProvider.get());
    injectHistoryDetailsViewModel(instance, supportActionsProcessorProvider.get());
  }

  public static void injectAuthenticationDomainUseCase(RideHistoryDetailsActivity instance,
      IsUserAuthenticatedUseCase isUserAuthenticatedUseCase) {
    // Stores the use case in the field authManager, not in a field named after the use case.
    instance.authManager = isUserAuthenticatedUseCase;
  }

  public static void injectHistoryEventLogoInfoUseCase(RideHistoryDetailsActivity instance,
      GetHistoryEventLogoInfoUseCase getHistoryEventLogoInfoUseCase) {
    instance.logoInfoUseCase = getHistoryEventLogoInfoUseCase;
  }

  public static void injectHistoryDetailsViewModel(RideHistoryDetailsActivity instance,
      SupportActionsProcessor supportActionsProcessor) {
    // The method is named for a view model but assigns the supportActionsProcessor field. Being
    // static, it lets callers set this one field without a provider.
    instance.supportActionsProcessor = supportActionsProcessor;
  }
}
