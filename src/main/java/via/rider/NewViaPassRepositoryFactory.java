package via.rider;

import android.content.Context;

import dagger.internal.i;

import via.rider.repository.NewViaPassRepository;

public final class NewViaPassRepositoryFactory implements dagger.internal.e<NewViaPassRepository> {
  /**
   * A Context is its only dependency besides the AppModule instance.
   */
  public static NewViaPassRepository provideNewViaPassRepository(AppModule instance,
      Context context) {
    return i.d(instance.provideNewViaPassRepository(context));
  }
}
