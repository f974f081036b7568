/*
 * Supplies a Jackson ObjectMapper from AppModule.provideObjectMapper, which takes no arguments,
 * and throws if the module returns null.
 */
package via.rider;

import com.fasterxml.jackson.databind.ObjectMapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ObjectMapperFactory implements Factory<ObjectMapper> {
  private final AppModule module;

  public ObjectMapperFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public ObjectMapper get() {
    // Each call invokes the module method again; whether instances are shared depends on how the
    // graph scopes this binding.
    return provideObjectMapper(module);
  }

  public static ObjectMapper provideObjectMapper(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideObjectMapper());
  }
}
