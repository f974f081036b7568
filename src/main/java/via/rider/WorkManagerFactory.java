/*
 * Supplies a WorkManager by handing the graph's Context to AppModule.provideWorkManager and
 * checking the result for null.
 */
package via.rider;

import android.content.Context;

import androidx.work.WorkManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class WorkManagerFactory implements Factory<WorkManager> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public WorkManagerFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public WorkManager get() {
    // Resolves the Context on every call; this class holds no WorkManager of its own.
    return provideWorkManager(module, contextProvider.get());
  }

  public static WorkManager provideWorkManager(AppModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideWorkManager(context));
  }
}
