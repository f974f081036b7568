/*
 * Injects two fields into SupportCenterActivity: injectMembers takes one instance from each
 * provider and assigns it through the static helpers, which write the activity's fields directly.
 */
package via.rider.activities.support;

import dagger.MembersInjector;

import javax.inject.Provider;
import via.rider.activities.support.use_case.GetClientSupportUrlUseCase;
import via.rider.features.support.SupportEmailSender;

public final class SupportCenterActivity_MembersInjector implements MembersInjector<SupportCenterActivity> {
  private final Provider<GetClientSupportUrlUseCase> supportUrlUseCaseProvider;
  /**
   * This provider supplies the SupportEmailSender stored in the activity's supportEmailSender
   * field.
   */
  private final Provider<SupportEmailSender> supportPresenterProvider;

  public SupportCenterActivity_MembersInjector(Provider<GetClientSupportUrlUseCase> supportUrlUseCaseProvider, Provider<SupportEmailSender> supportPresenterProvider) {
    this.supportUrlUseCaseProvider = supportUrlUseCaseProvider;
    this.supportPresenterProvider = supportPresenterProvider;
  }

  @Override
  public void injectMembers(SupportCenterActivity instance) {
    // Each get() call happens at injection time, once per field.
    injectSupportUrlUseCase(instance, supportUrlUseCaseProvider.get());
    injectSupportPresenter(instance, supportPresenterProvider.get());
  }

  public static void injectSupportUrlUseCase(
      SupportCenterActivity instance, GetClientSupportUrlUseCase supportUrlUseCase) {
    instance.clientSupportUrlUseCase = supportUrlUseCase;
  }

  public static void injectSupportPresenter(
      SupportCenterActivity instance, SupportEmailSender supportPresenter) {
    instance.supportEmailSender = supportPresenter;
  }
}
