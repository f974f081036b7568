package via.rider;

import dagger.internal.i;

import okhttp3.Interceptor;

public final class InterceptorFactory implements dagger.internal.e<Interceptor> {
  /**
   * Comes from DebugModule. OkHttpClientFactory takes a plain Interceptor argument of this type.
   */
  public static Interceptor provideInterceptor(DebugModule instance) {
    return i.d(instance.provideInterceptor());
  }
}
