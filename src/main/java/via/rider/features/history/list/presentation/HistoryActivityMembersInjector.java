/*
 * Sets the getHistoryEventLogoInfoUseCase field of HistoryActivity. injectMembers takes a value
 * from the provider and passes it to the static setter, which assigns the package-visible field
 * directly.
 */
package via.rider.features.history.list.presentation;

import dagger.MembersInjector;

import javax.inject.Provider;
import via.rider.features.history.GetHistoryEventLogoInfoUseCase;

public final class HistoryActivityMembersInjector implements MembersInjector<HistoryActivity> {
  private final Provider<GetHistoryEventLogoInfoUseCase> getHistoryEventLogoInfoUseCaseProvider;

  public HistoryActivityMembersInjector(Provider<GetHistoryEventLogoInfoUseCase> getHistoryEventLogoInfoUseCaseProvider) {
    this.getHistoryEventLogoInfoUseCaseProvider = getHistoryEventLogoInfoUseCaseProvider;
  }

  @Override
  public void injectMembers(HistoryActivity instance) {
    // The provider is asked once for each activity injected, so whether activities share the use
    // case depends on its binding.
    injectHistoryEventLogoInfoUseCase(instance, getHistoryEventLogoInfoUseCaseProvider.get());
  }

  public static void injectHistoryEventLogoInfoUseCase(HistoryActivity instance,
      GetHistoryEventLogoInfoUseCase getHistoryEventLogoInfoUseCase) {
    instance.getHistoryEventLogoInfoUseCase = getHistoryEventLogoInfoUseCase;
  }
}
