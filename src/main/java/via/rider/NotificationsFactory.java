/*
 * Supplies the app's NotificationsManager, which is a different type from the Android
 * NotificationManager that NotificationManagerFactory handles. It does so by passing a Context to
 * AppModule.provideNotificationHelper.
 */
package via.rider;

import android.content.Context;

import dagger.internal.Preconditions;

import javax.inject.Provider;
import via.rider.features.notifications.NotificationsManager;

public final class NotificationsFactory implements dagger.internal.Factory<NotificationsManager> {
  private final AppModule instance;
  private final Provider<Context> contextProvider;

  public NotificationsFactory(AppModule instance, Provider<Context> contextProvider) {
    this.instance = instance;
    this.contextProvider = contextProvider;
  }

  @Override
  public NotificationsManager get() {
    return provideNotifications(instance, contextProvider.get());
  }

  public static NotificationsManager provideNotifications(AppModule instance, Context context) {
    // The module method is named for a helper yet returns the NotificationsManager bound here. A
    // null return throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideNotificationHelper(context));
  }
}
