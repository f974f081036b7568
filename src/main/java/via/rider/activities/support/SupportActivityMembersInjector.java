/*
 * Fills the four injected fields of a BaseSupportActivity from providers handed to the
 * constructor. injectMembers asks each provider for a value and assigns it through the matching
 * static method, in this order: use case, heartbeat repository, email sender, chat repository.
 * Each static method assigns one field and can be called on its own.
 */
package via.rider.activities.support;

import dagger.MembersInjector;

import javax.inject.Provider;
import via.rider.features.heartbeat.HeartbeatInfoRepository;
import via.rider.features.support.GetSupportEmailUseCase;
import via.rider.features.support.SupportEmailSender;
import via.rider.repository.SunshineChatRepository;

public final class SupportActivityMembersInjector implements MembersInjector<BaseSupportActivity> {
  /**
   * Each provider is asked again on every injectMembers call, so whether instances are shared
   * between activities depends on how each binding is scoped.
   */
  private final Provider<GetSupportEmailUseCase> supportFeatureProvider;
  private final Provider<HeartbeatInfoRepository> heartbeatProvider;
  private final Provider<SupportEmailSender> supportDelegateProvider;
  private final Provider<SunshineChatRepository> sunshineChatProvider;

  public SupportActivityMembersInjector(Provider<GetSupportEmailUseCase> supportFeatureProvider, Provider<HeartbeatInfoRepository> heartbeatProvider, Provider<SupportEmailSender> supportDelegateProvider, Provider<SunshineChatRepository> sunshineChatProvider) {
    this.supportFeatureProvider = supportFeatureProvider;
    this.heartbeatProvider = heartbeatProvider;
    this.supportDelegateProvider = supportDelegateProvider;
    this.sunshineChatProvider = sunshineChatProvider;
  }

  @Override
  public void injectMembers(BaseSupportActivity instance) {
    injectSupportFeature(instance, supportFeatureProvider.get());
    injectHeartbeat(instance, heartbeatProvider.get());
    injectSupportDelegate(instance, supportDelegateProvider.get());
    injectSunshineChat(instance, sunshineChatProvider.get());
  }

  /**
   * The field is assigned directly, so it must be visible from this package.
   */
  public static void injectSupportFeature(BaseSupportActivity instance,
      GetSupportEmailUseCase supportFeature) {
    instance.supportFeature = supportFeature;
  }

  public static void injectHeartbeat(BaseSupportActivity instance,
      HeartbeatInfoRepository heartbeat) {
    instance.heartbeat = heartbeat;
  }

  public static void injectSupportDelegate(BaseSupportActivity instance,
      SupportEmailSender supportDelegate) {
    instance.supportDelegate = supportDelegate;
  }

  public static void injectSunshineChat(BaseSupportActivity instance,
      SunshineChatRepository sunshineChat) {
    instance.sunshineChat = sunshineChat;
  }
}
