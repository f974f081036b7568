/*
 * Supplies Android's NotificationManager through AppModule.provideNotificationManager, using a
 * Context resolved in each get(). A null return throws NullPointerException.
 */
package via.rider;

import android.app.NotificationManager;
import android.content.Context;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class NotificationManagerFactory implements dagger.internal.Factory<NotificationManager> {
  private final AppModule instance;
  private final Provider<Context> contextProvider;

  public NotificationManagerFactory(AppModule instance, Provider<Context> contextProvider) {
    this.instance = instance;
    this.contextProvider = contextProvider;
  }

  @Override
  public NotificationManager get() {
    return provideNotificationManager(instance, contextProvider.get());
  }

  /**
   * The module decides how the manager is obtained from the Context; this method only forwards it
   * and null-checks the result.
   */
  public static NotificationManager provideNotificationManager(AppModule instance,
      Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideNotificationManager(context));
  }
}
