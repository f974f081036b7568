/*
 * Fills seven fields of a GetStartedActivity, each from its own provider. injectMembers resolves
 * the providers in a fixed order and hands each value to a static setter that assigns it straight
 * to a package-visible field; the setters also work alone for one field. Setter and field names
 * often differ from the injected type, so the assignment line is the reliable guide to which field
 * holds what.
 */
package via.rider.features.splash.ui;

import dagger.MembersInjector;

import javax.inject.Provider;
import via.rider.features.deeplinks.SsoWebLoginIntentFactory;
import via.rider.features.deeplinks.data_source.DeepLinkDataSource;
import via.rider.features.splash.usecase.SplashDeeplinkErrorHandler;
import via.rider.features.splash.usecase.ShowHomeScreenFromSplashUseCase;
import via.rider.features.splash.usecase.SplashStartupHandler;
import via.rider.features.splash.usecase.SplashV2Toggle;
import via.rider.infra.exception.ExceptionHandlerWrapper;

public final class GetStartedActivityMembersInjector implements MembersInjector<GetStartedActivity> {
  private final Provider<SsoWebLoginIntentFactory> ssoWebLoginIntentFactoryProvider;
  private final Provider<ExceptionHandlerWrapper> exceptionHandlerWrapperProvider;
  /**
   * Provides a SplashDeeplinkErrorHandler, though its name refers to a use case.
   */
  private final Provider<SplashDeeplinkErrorHandler> handleSplashDeeplinkErrorUseCaseProvider;
  private final Provider<DeepLinkDataSource> deepLinkDataSourceProvider;
  private final Provider<SplashStartupHandler> splashStartupHandlerProvider;
  private final Provider<SplashV2Toggle> splashV2ToggleProvider;
  private final Provider<ShowHomeScreenFromSplashUseCase> showHomeScreenFromSplashUseCaseProvider;

  public GetStartedActivityMembersInjector(Provider<SsoWebLoginIntentFactory> ssoWebLoginIntentFactoryProvider, Provider<ExceptionHandlerWrapper> exceptionHandlerWrapperProvider, Provider<SplashDeeplinkErrorHandler> handleSplashDeeplinkErrorUseCaseProvider, Provider<DeepLinkDataSource> deepLinkDataSourceProvider, Provider<SplashStartupHandler> splashStartupHandlerProvider, Provider<SplashV2Toggle> splashV2ToggleProvider, Provider<ShowHomeScreenFromSplashUseCase> showHomeScreenFromSplashUseCaseProvider) {
    this.ssoWebLoginIntentFactoryProvider = ssoWebLoginIntentFactoryProvider;
    this.exceptionHandlerWrapperProvider = exceptionHandlerWrapperProvider;
    this.handleSplashDeeplinkErrorUseCaseProvider = handleSplashDeeplinkErrorUseCaseProvider;
    this.deepLinkDataSourceProvider = deepLinkDataSourceProvider;
    this.splashStartupHandlerProvider = splashStartupHandlerProvider;
    this.splashV2ToggleProvider = splashV2ToggleProvider;
    this.showHomeScreenFromSplashUseCaseProvider = showHomeScreenFromSplashUseCaseProvider;
  }

  @Override
  public void injectMembers(GetStartedActivity instance) {
    // The order runs from the SSO intent factory to the home-screen use case; a provider that
    // throws stops the rest and leaves the later fields unassigned.
    injectDeeplinkHandler(instance, ssoWebLoginIntentFactoryProvider.get());
    injectExceptionHandlerWrapper(instance, exceptionHandlerWrapperProvider.get());
    injectSplashUseCase(instance, handleSplashDeeplinkErrorUseCaseProvider.get());
    injectDeeplinkDataSource(instance, deepLinkDataSourceProvider.get());
    injectSplashStartupHandler(instance, splashStartupHandlerProvider.get());
    injectSplashV2Toggle(instance, splashV2ToggleProvider.get());
    injectShowHomeScreenFromSplashUseCase(instance, showHomeScreenFromSplashUseCaseProvider.get());
  }

  public static void injectDeeplinkHandler(GetStartedActivity instance,
      SsoWebLoginIntentFactory ssoWebLoginIntentFactory) {
    // The SsoWebLoginIntentFactory is stored in authDeeplinkIntentFactory, although the setter is
    // called injectDeeplinkHandler.
    instance.authDeeplinkIntentFactory = ssoWebLoginIntentFactory;
  }

  public static void injectExceptionHandlerWrapper(GetStartedActivity instance,
      ExceptionHandlerWrapper exceptionHandlerWrapper) {
    // Only this setter touches exceptionHandlerWrapper, whose field and type names match.
    instance.exceptionHandlerWrapper = exceptionHandlerWrapper;
  }

  public static void injectSplashUseCase(GetStartedActivity instance,
      SplashDeeplinkErrorHandler handleSplashDeeplinkErrorUseCase) {
    // The SplashDeeplinkErrorHandler goes to handleSplashDeeplinkError.
    instance.handleSplashDeeplinkError = handleSplashDeeplinkErrorUseCase;
  }

  public static void injectDeeplinkDataSource(GetStartedActivity instance,
      DeepLinkDataSource deepLinkDataSource) {
    // The DeepLinkDataSource is stored as isDeeplinkAllowedDataSource.
    instance.isDeeplinkAllowedDataSource = deepLinkDataSource;
  }

  public static void injectSplashStartupHandler(GetStartedActivity instance,
      SplashStartupHandler splashStartupHandler) {
    // The SplashStartupHandler is stored as runSplashRelatedTasksUseCase.
    instance.runSplashRelatedTasksUseCase = splashStartupHandler;
  }

  public static void injectSplashV2Toggle(GetStartedActivity instance,
      SplashV2Toggle splashV2Toggle) {
    // The SplashV2Toggle is stored as shouldUseSplashV2UseCase.
    instance.shouldUseSplashV2UseCase = splashV2Toggle;
  }

  public static void injectShowHomeScreenFromSplashUseCase(GetStartedActivity instance,
      ShowHomeScreenFromSplashUseCase showHomeScreenFromSplashUseCase) {
    // Values are assigned as received, with no null check.
    instance.showHomeScreenFromSplashUseCase = showHomeScreenFromSplashUseCase;
  }
}
