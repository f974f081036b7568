/*
 * Supplies a plain OkHttp Interceptor from DebugModule with no inputs, and throws
 * NullPointerException if the module returns null.
 */
package via.rider;

import dagger.internal.Preconditions;

import okhttp3.Interceptor;

public final class InterceptorFactory implements dagger.internal.Factory<Interceptor> {
  private final DebugModule instance;

  public InterceptorFactory(DebugModule instance) {
    this.instance = instance;
  }

  @Override
  public Interceptor get() {
    return provideInterceptor(instance);
  }

  /**
   * Its type matches the bare Interceptor parameter of OkHttpClientFactory.
   */
  public static Interceptor provideInterceptor(DebugModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideInterceptor());
  }
}
