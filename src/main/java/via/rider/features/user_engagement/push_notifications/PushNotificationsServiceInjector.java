package via.rider.features.user_engagement.push_notifications;

/** Listed on the service component; no service injects through it yet. */
public interface PushNotificationsServiceInjector {
}
