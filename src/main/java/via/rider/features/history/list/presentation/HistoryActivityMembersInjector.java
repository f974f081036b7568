package via.rider.features.history.list.presentation;

import dagger.b;

import via.rider.features.history.GetHistoryEventLogoInfoUseCase;

/**
 * Setter for HistoryActivity's single injected field, historyEventLogoInfoUseCase.
 */
public final class HistoryActivityMembersInjector implements b<HistoryActivity> {
  public static void injectHistoryEventLogoInfoUseCase(HistoryActivity instance,
      GetHistoryEventLogoInfoUseCase getHistoryEventLogoInfoUseCase) {
    instance.historyEventLogoInfoUseCase = getHistoryEventLogoInfoUseCase;
  }
}
