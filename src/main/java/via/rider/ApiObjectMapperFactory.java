/*
 * Supplies the Jackson ObjectMapper built by ApiModule: get() passes the module to the static
 * method, which calls provideObjectMapper and throws NullPointerException through
 * checkNotNullFromProvides if the module returns null.
 */
package via.rider;

import com.fasterxml.jackson.databind.ObjectMapper;

import dagger.internal.Preconditions;

public final class ApiObjectMapperFactory implements dagger.internal.Factory<ObjectMapper> {
  private final ApiModule instance;

  public ApiObjectMapperFactory(ApiModule instance) {
    this.instance = instance;
  }

  @Override
  public ObjectMapper get() {
    return provideObjectMapper(instance);
  }

  public static ObjectMapper provideObjectMapper(ApiModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideObjectMapper());
  }
}
