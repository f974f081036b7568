package via.rider;

import android.app.NotificationManager;
import android.content.Context;

import dagger.internal.i;

public final class NotificationManagerFactory implements dagger.internal.e<NotificationManager> {
  /**
   * This is android.app.NotificationManager, a different type from the app's NotificationsManager.
   */
  public static NotificationManager provideNotificationManager(AppModule instance,
      Context context) {
    return i.d(instance.provideNotificationManager(context));
  }
}
