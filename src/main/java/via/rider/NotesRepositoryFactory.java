package via.rider;

import dagger.internal.i;

import via.rider.repository.NotesRepository;

public final class NotesRepositoryFactory implements dagger.internal.e<NotesRepository> {
  /**
   * Uses the proxy prefix, unlike every other factory method here, so callers must match that
   * name.
   */
  public static NotesRepository proxyProvideNotesRepository(AppModule instance) {
    return i.d(instance.provideNotesRepository());
  }
}
