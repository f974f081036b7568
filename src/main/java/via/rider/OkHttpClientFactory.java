package via.rider;

import dagger.internal.i;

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

public final class OkHttpClientFactory implements dagger.internal.e<OkHttpClient> {
   /**
    * Forwards all nine arguments to ApiModule in the same order. The plain Interceptor parameter
    * is the type InterceptorFactory provides from DebugModule. The JWT refresh interceptor arrives
    * as jwtNetwork and the headers interceptor as stripHeaderInterceptor, so match arguments by
    * type, not by name.
    */
   public static OkHttpClient provideOkHttpClient(ApiModule instance, HeadersInterceptor stripHeaderInterceptor, WhoAmIPostInterceptor whoAmIPostInterceptor, RequestBodyParamsInterceptor requestBodyParamsInterceptor, JwtRefreshInterceptor jwtNetwork, SecurityHeadersInterceptor securityHeadersInterceptor, NewErrorInterceptor newErrorInterceptor, LegacySuccessInterceptor credentialInterceptor, Interceptor interceptor, JwtAuthenticator jwtAuthenticator) {
       return i.d(instance.provideOkHttpClient(stripHeaderInterceptor, whoAmIPostInterceptor, requestBodyParamsInterceptor, jwtNetwork, securityHeadersInterceptor, newErrorInterceptor, credentialInterceptor, interceptor, jwtAuthenticator));    
   }
}
