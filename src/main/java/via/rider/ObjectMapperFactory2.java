package via.rider;

import com.fasterxml.jackson.databind.ObjectMapper;

import dagger.internal.i;

public final class ObjectMapperFactory2 implements dagger.internal.e<ObjectMapper> {
  /**
   * This comes from ApiModule, not AppModule. RetrofitFactory takes an ObjectMapper argument of
   * this type.
   */
  public static ObjectMapper provideObjectMapper(ApiModule instance) {
    return i.d(instance.provideObjectMapper());
  }
}
