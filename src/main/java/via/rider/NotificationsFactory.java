package via.rider;

import android.content.Context;

import dagger.internal.i;

import via.rider.features.notifications.NotificationsManager;

public final class NotificationsFactory implements dagger.internal.e<NotificationsManager> {
  /**
   * Returns the app's NotificationsManager via provideNotificationHelper, not the Android
   * NotificationManager that NotificationManagerFactory provides.
   */
  public static NotificationsManager provideNotifications(AppModule instance, Context context) {
    return i.d(instance.provideNotificationHelper(context));
  }
}
