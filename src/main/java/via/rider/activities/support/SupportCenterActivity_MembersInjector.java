package via.rider.activities.support;

import dagger.MembersInjector;

import via.rider.activities.support.use_case.GetClientSupportUrlUseCase;
import via.rider.features.support.SupportEmailSender;

public final class SupportCenterActivity_MembersInjector implements MembersInjector<SupportCenterActivity> {

  public static void injectSupportUrlUseCase(
      SupportCenterActivity instance, GetClientSupportUrlUseCase supportUrlUseCase) {
    instance.supportUrlUseCase = supportUrlUseCase;
  }

  /**
   * Binds a SupportEmailSender into the field named supportPresenter, so that field must stay
   * reachable from this package.
   */
  public static void injectSupportPresenter(
      SupportCenterActivity instance, SupportEmailSender supportPresenter) {
    instance.supportPresenter = supportPresenter;
  }
}
