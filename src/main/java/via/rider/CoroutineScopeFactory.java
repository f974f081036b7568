/*
 * Supplies a kotlinx CoroutineScope from CoroutineScopeModule.provideScope and throws if that
 * method returns null; each get() call invokes the module method again.
 */
package via.rider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CoroutineScopeFactory implements Factory<kotlinx.coroutines.CoroutineScope> {
  private final CoroutineScopeModule module;

  public CoroutineScopeFactory(CoroutineScopeModule module) {
    this.module = module;
  }

  @Override
  public kotlinx.coroutines.CoroutineScope get() {
    return provideCoroutineScope(module);
  }

  public static kotlinx.coroutines.CoroutineScope provideCoroutineScope(CoroutineScopeModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideScope());
  }
}
