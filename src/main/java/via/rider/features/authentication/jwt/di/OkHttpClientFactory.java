package via.rider.features.authentication.jwt.di;

import dagger.internal.i;

import okhttp3.OkHttpClient;

import via.rider.features.authentication.jwt.data.network.RefreshErrorInterceptor;
import via.rider.frontend.interceptors.RequestBodyParamsInterceptor;
import via.rider.frontend.interceptors.SecurityHeadersInterceptor;

/**
 * Dagger factory for the OkHttpClient. Construction lives in JwtDiModule.providers; this class
 * only forwards the three interceptors in that method's parameter order.
 */
public final class OkHttpClientFactory implements dagger.internal.e<OkHttpClient> {
  public static OkHttpClient provideOkHttpClient(
      RefreshErrorInterceptor refreshErrorInterceptor,
      SecurityHeadersInterceptor securityHeadersInterceptor,
      RequestBodyParamsInterceptor requestBodyParamsInterceptor) {
    return i.d(
        JwtDiModule.providers.provideOkHttpClient(
            refreshErrorInterceptor,
            securityHeadersInterceptor,
            requestBodyParamsInterceptor));
  }
}
