/*
 * Assembles the OkHttpClient from nine inputs: six app interceptors, a LegacySuccessInterceptor, a
 * bare Interceptor and a JwtAuthenticator. The six app interceptors are the headers, who-am-I
 * post, request body params, JWT refresh, security headers and new-error interceptors. get()
 * resolves all nine in a fixed order and hands them through the static method to
 * ApiModule.provideOkHttpClient. The static method throws NullPointerException if the module
 * returns null. Whether the interceptors run in the order listed is decided by the module, not by
 * this parameter order. The client type is the one RetrofitFactory takes.
 */
package via.rider;

import dagger.internal.Preconditions;

import javax.inject.Provider;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import via.rider.features.authentication.jwt.data.network.JwtAuthenticator;
import via.rider.features.authentication.jwt.data.network.JwtRefreshInterceptor;
import via.rider.frontend.interceptors.LegacySuccessInterceptor;
import via.rider.frontend.interceptors.HeadersInterceptor;
import via.rider.frontend.interceptors.NewErrorInterceptor;
import via.rider.frontend.interceptors.RequestBodyParamsInterceptor;
import via.rider.frontend.interceptors.SecurityHeadersInterceptor;
import via.rider.frontend.interceptors.WhoAmIPostInterceptor;

public final class OkHttpClientFactory implements dagger.internal.Factory<OkHttpClient> {
   private final ApiModule instance;
   /**
    * The field is named for stripping headers but typed HeadersInterceptor.
    * ViaRiderApplicationInjector takes the same type under the name interceptorProvider.
    */
   private final Provider<HeadersInterceptor> stripHeaderInterceptorProvider;
   private final Provider<WhoAmIPostInterceptor> whoAmIPostInterceptorProvider;
   private final Provider<RequestBodyParamsInterceptor> requestBodyParamsInterceptorProvider;
   private final Provider<JwtRefreshInterceptor> jwtNetworkProvider;
   private final Provider<SecurityHeadersInterceptor> securityHeadersInterceptorProvider;
   private final Provider<NewErrorInterceptor> newErrorInterceptorProvider;
   /**
    * The field is named for credentials but typed LegacySuccessInterceptor, and only the type
    * selects the binding.
    */
   private final Provider<LegacySuccessInterceptor> credentialInterceptorProvider;
   /**
    * The one input typed as the bare Interceptor, which is the type InterceptorFactory produces
    * from DebugModule.
    */
   private final Provider<Interceptor> interceptorProvider;
   /**
    * An authenticator rather than an interceptor. JwtAuthenticator and JwtRefreshInterceptor are
    * both also injected into ViaRiderApplication.
    */
   private final Provider<JwtAuthenticator> jwtAuthenticatorProvider;

   public OkHttpClientFactory(ApiModule instance, Provider<HeadersInterceptor> stripHeaderInterceptorProvider, Provider<WhoAmIPostInterceptor> whoAmIPostInterceptorProvider, Provider<RequestBodyParamsInterceptor> requestBodyParamsInterceptorProvider, Provider<JwtRefreshInterceptor> jwtNetworkProvider, Provider<SecurityHeadersInterceptor> securityHeadersInterceptorProvider, Provider<NewErrorInterceptor> newErrorInterceptorProvider, Provider<LegacySuccessInterceptor> credentialInterceptorProvider, Provider<Interceptor> interceptorProvider, Provider<JwtAuthenticator> jwtAuthenticatorProvider) {
      this.instance = instance;
      this.stripHeaderInterceptorProvider = stripHeaderInterceptorProvider;
      this.whoAmIPostInterceptorProvider = whoAmIPostInterceptorProvider;
      this.requestBodyParamsInterceptorProvider = requestBodyParamsInterceptorProvider;
      this.jwtNetworkProvider = jwtNetworkProvider;
      this.securityHeadersInterceptorProvider = securityHeadersInterceptorProvider;
      this.newErrorInterceptorProvider = newErrorInterceptorProvider;
      this.credentialInterceptorProvider = credentialInterceptorProvider;
      this.interceptorProvider = interceptorProvider;
      this.jwtAuthenticatorProvider = jwtAuthenticatorProvider;
   }

   @Override
   public OkHttpClient get() {
      // The nine providers are resolved left to right on every call. One that throws stops the
      // client from being built. Since nothing is cached, each call can yield a new client unless
      // the providers and the module share objects.
      return provideOkHttpClient(instance, stripHeaderInterceptorProvider.get(), whoAmIPostInterceptorProvider.get(), requestBodyParamsInterceptorProvider.get(), jwtNetworkProvider.get(), securityHeadersInterceptorProvider.get(), newErrorInterceptorProvider.get(), credentialInterceptorProvider.get(), interceptorProvider.get(), jwtAuthenticatorProvider.get());
   }

   /**
    * Arguments go through in the order the module takes them; keep the two in step when adding or
    * removing an interceptor.
    */
   public static OkHttpClient provideOkHttpClient(ApiModule instance, HeadersInterceptor stripHeaderInterceptor, WhoAmIPostInterceptor whoAmIPostInterceptor, RequestBodyParamsInterceptor requestBodyParamsInterceptor, JwtRefreshInterceptor jwtNetwork, SecurityHeadersInterceptor securityHeadersInterceptor, NewErrorInterceptor newErrorInterceptor, LegacySuccessInterceptor credentialInterceptor, Interceptor interceptor, JwtAuthenticator jwtAuthenticator) {
       return Preconditions.checkNotNullFromProvides(instance.provideOkHttpClient(stripHeaderInterceptor, whoAmIPostInterceptor, requestBodyParamsInterceptor, jwtNetwork, securityHeadersInterceptor, newErrorInterceptor, credentialInterceptor, interceptor, jwtAuthenticator));    
   }
}
