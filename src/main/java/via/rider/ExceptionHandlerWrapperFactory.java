/*
 * Supplies an ExceptionHandlerWrapper from AppModule.provideExceptionHandlerWrapper, which needs
 * no dependencies, and throws if the module returns null.
 */
package via.rider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import via.rider.infra.exception.ExceptionHandlerWrapper;

public final class ExceptionHandlerWrapperFactory implements Factory<ExceptionHandlerWrapper> {
  private final AppModule module;

  public ExceptionHandlerWrapperFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public ExceptionHandlerWrapper get() {
    return provideExceptionHandlerWrapper(module);
  }

  /**
   * Static form used with an explicit module instance; get() forwards here.
   */
  public static ExceptionHandlerWrapper provideExceptionHandlerWrapper(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideExceptionHandlerWrapper());
  }
}
