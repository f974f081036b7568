package via.rider.activities.support;

import dagger.b;

import via.rider.features.heartbeat.HeartbeatInfoRepository;
import via.rider.features.support.GetSupportEmailUseCase;
import via.rider.features.support.SupportEmailSender;
import via.rider.repository.SunshineChatRepository;

/**
 * Each static method writes one dependency straight into a field of BaseSupportActivity, so those
 * fields must stay visible within this package.
 */
public final class SupportActivityMembersInjector implements b<BaseSupportActivity> {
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
