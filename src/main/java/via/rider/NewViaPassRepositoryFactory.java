/*
 * Supplies the NewViaPassRepository from AppModule.provideNewViaPassRepository, given a Context
 * resolved on each get(). A null result throws NullPointerException through Dagger's
 * Preconditions.
 */
package via.rider;

import android.content.Context;

import dagger.internal.Preconditions;

import javax.inject.Provider;
import via.rider.repository.NewViaPassRepository;

public final class NewViaPassRepositoryFactory implements dagger.internal.Factory<NewViaPassRepository> {
  private final AppModule instance;
  private final Provider<Context> contextProvider;

  public NewViaPassRepositoryFactory(AppModule instance, Provider<Context> contextProvider) {
    this.instance = instance;
    this.contextProvider = contextProvider;
  }

  @Override
  public NewViaPassRepository get() {
    // The Context is fetched here, at call time, not when the factory is constructed.
    return provideNewViaPassRepository(instance, contextProvider.get());
  }

  public static NewViaPassRepository provideNewViaPassRepository(AppModule instance,
      Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideNewViaPassRepository(context));
  }
}
