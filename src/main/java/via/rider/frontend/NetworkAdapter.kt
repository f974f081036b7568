/*
 * Each call builds a new OkHttp client and Retrofit instance and hands them, with the error
 * middleware, to APIManager.init.
 */
package via.rider.frontend

import android.content.Context
import androidx.core.content.ContextCompat
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import via.rider.ApiModule
import via.rider.features.authentication.jwt.data.network.JwtAuthenticator
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase
import via.rider.frontend.interceptors.LegacyErrorInterceptor
import via.rider.frontend.response.ErrorResponseMiddleware
import via.rider.infra.frontend.APIManager
import via.rider.infra.frontend.OkHttpEventListener
import via.rider.managers.BaseServerSettings
import via.rider.repository.AuthErrorRepository

/**
 * Sets up the client of the legacy requests: the given interceptors behind the auth-error
 * interceptor, the JWT authenticator, the project's JSON mapper, the server base URL, listeners
 * called on the main thread, and ErrorResponseMiddleware for failures.
 */
object NetworkAdapter {
    @JvmStatic
    fun initNetwork(
        context: Context,
        interceptors: List<Interceptor>,
        jwtAuthenticator: JwtAuthenticator,
        isUserJwtAuthenticatedUseCase: IsUserJwtAuthenticatedUseCase,
        authErrorRepository: AuthErrorRepository,
    ) {
        val client = OkHttpClient.Builder().apply {
            // This interceptor is added first, so it is outermost: it sees each request before the
            // given interceptors and each response after them.
            addInterceptor(LegacyErrorInterceptor(isUserJwtAuthenticatedUseCase, authErrorRepository))
            interceptors.forEach { addInterceptor(it) }
            // OkHttp asks the authenticator for a retried request when a response is 401.
            authenticator(jwtAuthenticator)
            eventListener(OkHttpEventListener())
            // The connect, read and write timeouts all use the same 30,000 ms constant.
            connectTimeout(RiderFrontendConsts.DEFAULT_TIMEOUT_IN_MILLIS, TimeUnit.MILLISECONDS)
            readTimeout(RiderFrontendConsts.DEFAULT_TIMEOUT_IN_MILLIS, TimeUnit.MILLISECONDS)
            writeTimeout(RiderFrontendConsts.DEFAULT_TIMEOUT_IN_MILLIS, TimeUnit.MILLISECONDS)
        }.build()
        val settings = BaseServerSettings.getInstance(context)
        // Called before defaultServerBaseUrl is read below.
        settings.initServerPreference()
        // Retrofit throws unless the base URL ends in '/'. Converters are tried in the order
        // added: Scalars takes String and primitive types, and every other type falls to Jackson
        // with the project's mapper. Callbacks of enqueued calls run on the main thread.
        val retrofit = Retrofit.Builder()
            .client(client)
            .baseUrl(settings.defaultServerBaseUrl)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(JacksonConverterFactory.create(ApiModule().provideObjectMapper()))
            .callbackExecutor(ContextCompat.getMainExecutor(context))
            .build()
        // Only the Retrofit instance and the middleware leave this method. The client is reachable
        // only through retrofit.
        APIManager.init(retrofit, ErrorResponseMiddleware(context))
    }
}
