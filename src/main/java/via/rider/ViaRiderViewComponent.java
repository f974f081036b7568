package via.rider;

import via.rider.features.user_engagement.push_notifications.PushNotificationsServiceInjector;

/**
 * Besides the library interfaces, only PushNotificationsServiceInjector is exposed here.
 */
public abstract class ViaRiderViewComponent implements dagger.hilt.android.components.d, dagger.hilt.internal.a,
        PushNotificationsServiceInjector {
}
