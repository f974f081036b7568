/*
 * Adds the push notifications service injector to Hilt's ServiceComponent; the class itself
 * declares nothing.
 */
package via.rider;

import via.rider.features.user_engagement.push_notifications.PushNotificationsServiceInjector;

public abstract class ViaRiderViewComponent implements dagger.hilt.android.components.ServiceComponent, dagger.hilt.internal.GeneratedComponent,
        PushNotificationsServiceInjector {
}
