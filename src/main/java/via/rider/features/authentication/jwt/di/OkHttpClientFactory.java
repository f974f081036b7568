/*
 * Supplies OkHttpClient instances to Dagger. get() pulls a refresh-error interceptor, a
 * security-headers interceptor and a request-body-params interceptor from their providers and
 * hands them to the companion provideOkHttpClient of JwtDiModule, and the static helper rejects a
 * null result.
 */
package via.rider.features.authentication.jwt.di;

import dagger.internal.Preconditions;

import javax.inject.Provider;
import okhttp3.OkHttpClient;

import via.rider.features.authentication.jwt.data.network.RefreshErrorInterceptor;
import via.rider.frontend.interceptors.RequestBodyParamsInterceptor;
import via.rider.frontend.interceptors.SecurityHeadersInterceptor;

public final class OkHttpClientFactory implements dagger.internal.Factory<OkHttpClient> {
  private final Provider<RefreshErrorInterceptor> refreshErrorInterceptorProvider;
  private final Provider<SecurityHeadersInterceptor> securityHeadersInterceptorProvider;
  private final Provider<RequestBodyParamsInterceptor> requestBodyParamsInterceptorProvider;

  public OkHttpClientFactory(Provider<RefreshErrorInterceptor> refreshErrorInterceptorProvider, Provider<SecurityHeadersInterceptor> securityHeadersInterceptorProvider, Provider<RequestBodyParamsInterceptor> requestBodyParamsInterceptorProvider) {
    this.refreshErrorInterceptorProvider = refreshErrorInterceptorProvider;
    this.securityHeadersInterceptorProvider = securityHeadersInterceptorProvider;
    this.requestBodyParamsInterceptorProvider = requestBodyParamsInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    // Every call asks all three providers again, in argument order. Whether that returns fresh
    // interceptors or shared ones depends on how those providers are bound.
    return provideOkHttpClient(refreshErrorInterceptorProvider.get(), securityHeadersInterceptorProvider.get(), requestBodyParamsInterceptorProvider.get());
  }

  public static OkHttpClient provideOkHttpClient(
      RefreshErrorInterceptor refreshErrorInterceptor,
      SecurityHeadersInterceptor securityHeadersInterceptor,
      RequestBodyParamsInterceptor requestBodyParamsInterceptor) {
    // checkNotNullFromProvides throws NullPointerException if the module method returns null, so a
    // caller of get() never receives a null client.
    return Preconditions.checkNotNullFromProvides(
        JwtDiModule.Companion.provideOkHttpClient(
            refreshErrorInterceptor,
            securityHeadersInterceptor,
            requestBodyParamsInterceptor));
  }
}
