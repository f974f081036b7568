/*
 * Wires the JWT feature into the Hilt singleton graph. It binds the repository and parser
 * interfaces to their implementations, supplies the encrypted credentials preferences and builds
 * the separate HTTP stack behind JwtRefreshApi. JwtRefreshApi is created from the JWT_REFRESH
 * Retrofit, which wraps the JWT_REFRESH OkHttpClient, and each provider takes the one before it by
 * that qualifier. None of the providers is scoped, so each injection of JwtRefreshApi builds a new
 * client and Retrofit and reads the base URL at that moment.
 */
package via.rider.features.authentication.jwt.di

import dagger.Binds
import via.rider.features.authentication.jwt.data.JwtRepositoryImpl
import via.rider.features.authentication.jwt.data.platform.JwtTokenDecoder
import via.rider.features.authentication.jwt.domain.JwtParser
import via.rider.features.authentication.jwt.domain.JwtRepository
import android.content.SharedPreferences
import com.fasterxml.jackson.databind.ObjectMapper
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import io.sentry.Sentry
import io.sentry.okhttp.SentryOkHttpEventListener
import io.sentry.okhttp.SentryOkHttpInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory
import via.rider.common.sharedpreferences.EncryptedSharedPreferencesFactory
import via.rider.features.authentication.jwt.data.network.JwtRefreshApi
import via.rider.features.authentication.jwt.data.network.RefreshErrorInterceptor
import via.rider.frontend.interceptors.RequestBodyParamsInterceptor
import via.rider.frontend.interceptors.RiderLoggingInterceptorConfig
import via.rider.frontend.interceptors.SecurityHeadersInterceptor
import via.rider.infra.InfraConsts
import via.rider.infra.frontend.LoggingInterceptorConfig
import via.rider.infra.frontend.OkHttpEventListener
import via.rider.infra.frontend.interceptors.CurlLoggerInterceptor
import via.rider.managers.BaseServerSettings
import java.util.concurrent.TimeUnit
import javax.inject.Named

@InstallIn(SingletonComponent::class)
@Module
interface JwtDiModule {

    @Binds
    fun bindJwtRepository(impl: JwtRepositoryImpl): JwtRepository

    @Binds
    fun bindJwtParser(impl: JwtTokenDecoder): JwtParser

    companion object {

        /**
         * Qualifies the refresh call's own OkHttpClient and Retrofit, kept apart from the app-wide
         * ones in ApiModule so the refresh request does not pass through the JWT interceptor and
         * authenticator it serves.
         */
        const val JWT_REFRESH = "jwt_refresh"

        /**
         * This binding has no qualifier, so any SharedPreferences injected from this component
         * without a qualifier is the encrypted store opened under this name.
         */
        @Provides
        fun provideEncryptedPrefs(encryptedSharedPrefsFactory: EncryptedSharedPreferencesFactory): SharedPreferences =
            encryptedSharedPrefsFactory.getEncryptedPreferences("via.rider.storage.CREDENTIALS")

        @Provides
        fun provideJwtRefreshApi(
            @Named(JWT_REFRESH) retrofit: Retrofit,
        ): JwtRefreshApi = retrofit.create(JwtRefreshApi::class.java)

        @Provides
        @Named(JWT_REFRESH)
        fun provideOkHttpClient(
            jwtRefreshErrorInterceptor: RefreshErrorInterceptor,
            securityHeadersInterceptor: SecurityHeadersInterceptor,
            requestBodyParamsInterceptor: RequestBodyParamsInterceptor,
        ): OkHttpClient {
            // Supplies the values the curl logger below masks and the URLs it leaves unformatted.
            val config: LoggingInterceptorConfig = RiderLoggingInterceptorConfig()
            val timeout = InfraConsts.DEFAULT_TIMEOUT_IN_MILLIS

            // OkHttp runs application interceptors in the order they are added. The refresh error
            // interceptor is outermost and sees the final response from all the others. The curl
            // logger is innermost and logs the request after the body params and security headers
            // have been added.
            return OkHttpClient.Builder()
                .addInterceptor(jwtRefreshErrorInterceptor)
                .addInterceptor(
                    SentryOkHttpInterceptor(
                        Sentry.getCurrentHub(),
                        null,
                        false,
                        emptyList(),
                        emptyList()
                    )
                )
                .addInterceptor(requestBodyParamsInterceptor)
                .addInterceptor(securityHeadersInterceptor)
                .addInterceptor(
                    CurlLoggerInterceptor(
                        config.valuesToHide,
                        config.urlToNotBeautify
                    )
                )
                .eventListener(SentryOkHttpEventListener(OkHttpEventListener()))
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .build()
        }

        @Provides
        @Named(JWT_REFRESH)
        fun provideRetrofit(
            @Named(JWT_REFRESH) okHttpClient: OkHttpClient,
            objectMapper: ObjectMapper,
            settingsManager: BaseServerSettings,
        ): Retrofit {
            // Must run before getDefaultServerBaseUrl, so the base URL is read after the server
            // preference has been initialised. The URL is then fixed into this Retrofit once it is
            // built.
            settingsManager.initServerPreference()
            return Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(settingsManager.getDefaultServerBaseUrl())
                .addConverterFactory(JacksonConverterFactory.create(objectMapper))
                .build()
        }
    }
}
