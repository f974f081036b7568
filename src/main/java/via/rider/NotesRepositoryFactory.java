/*
 * Supplies the NotesRepository from AppModule.provideNotesRepository with no inputs, and throws
 * NullPointerException if the module returns null.
 */
package via.rider;

import dagger.internal.Preconditions;

import via.rider.repository.NotesRepository;

public final class NotesRepositoryFactory implements dagger.internal.Factory<NotesRepository> {
  private final AppModule instance;

  public NotesRepositoryFactory(AppModule instance) {
    this.instance = instance;
  }

  @Override
  public NotesRepository get() {
    return proxyProvideNotesRepository(instance);
  }

  /**
   * Unlike the other factories in this package, this static method carries the proxy prefix, and
   * direct callers must use that name.
   */
  public static NotesRepository proxyProvideNotesRepository(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideNotesRepository());
  }
}
