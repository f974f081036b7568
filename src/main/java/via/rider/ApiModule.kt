/*
 * Wires one shared network stack for Hilt. It builds one OkHttpClient with an ordered interceptor
 * chain, a Sentry event listener, a JWT authenticator and shared timeouts, then one Retrofit on
 * top of it using a leniently configured Jackson ObjectMapper, and finally the feature API
 * interfaces created from that Retrofit. Interceptor order matters: OkHttp runs application
 * interceptors in the order they are added, so earlier ones wrap later ones, see each request
 * first and see each response last.
 */
package via.rider

import via.rider.account.network.AccountApi
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import com.fasterxml.jackson.databind.module.SimpleModule
import com.fasterxml.jackson.module.kotlin.KotlinModule
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import io.sentry.Sentry
import io.sentry.okhttp.SentryOkHttpEventListener
import io.sentry.okhttp.SentryOkHttpInterceptor
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import via.rider.features.authentication.jwt.data.network.JwtAuthenticator
import via.rider.features.authentication.jwt.data.network.JwtInterceptor
import via.rider.features.edit_ride_in_wfr.network.EditRideApi
import via.rider.features.flexity_reader.data.network.FlexityReaderApi
import via.rider.features.heartbeat.network.HeartBeatApi
import via.rider.features.history.networking.RideHistoryApi
import via.rider.features.passengers_and_luggage.network.PassengersAndLuggageApi
import via.rider.features.upcomingrides.data.network.UpcomingRidesApi
import via.rider.features.user_engagement.push_notifications.network.FcmTokenApi
import via.rider.frontend.deserializer.PaymentMethodTypeDeserializer
import via.rider.frontend.deserializer.RideSupplierDeserializer
import via.rider.frontend.entity.payment.PaymentMethodType
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.frontend.entity.rider.ConstraintType
import via.rider.frontend.entity.rider.ConstraintTypeDeserializer
import via.rider.frontend.interceptors.HeadersInterceptor
import via.rider.frontend.interceptors.LegacySuccessInterceptor
import via.rider.frontend.interceptors.NewErrorInterceptor
import via.rider.frontend.interceptors.RequestBodyParamsInterceptor
import via.rider.frontend.interceptors.RiderLoggingInterceptorConfig
import via.rider.frontend.interceptors.SecurityHeadersInterceptor
import via.rider.frontend.interceptors.WhoAmIPostInterceptor
import via.rider.infra.InfraConsts
import via.rider.infra.frontend.LoggingInterceptorConfig
import via.rider.infra.frontend.OkHttpEventListener
import via.rider.infra.frontend.interceptors.CurlLoggerInterceptor
import via.rider.managers.BaseServerSettings

@Module
@InstallIn(SingletonComponent::class)
class ApiModule {

    /**
     * Singleton, so the server initialisation and the base URL are taken once per process;
     * Retrofit fixes the base URL when it is built.
     */
    @Provides
    @Singleton
    fun provideRetrofit(
        okHttpClient: OkHttpClient,
        objectMapper: ObjectMapper,
        settingsManager: BaseServerSettings
    ): Retrofit {
        // Must run before defaultServerBaseUrl is read below; swapping the two would read the URL
        // before this initialisation.
        settingsManager.initServerPreference()
        return Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(settingsManager.defaultServerBaseUrl)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(JacksonConverterFactory.create(objectMapper))
            .callbackExecutor(Executors.newCachedThreadPool())
            .build()
    }

    @Provides
    @Singleton
    fun provideOkHttpClient(
        headersInterceptor: HeadersInterceptor,
        whoAmIPostInterceptor: WhoAmIPostInterceptor,
        requestBodyParamsInterceptor: RequestBodyParamsInterceptor,
        jwtInterceptor: JwtInterceptor,
        securityHeadersInterceptor: SecurityHeadersInterceptor,
        newErrorInterceptor: NewErrorInterceptor,
        legacySuccessInterceptor: LegacySuccessInterceptor,
        mocksInterceptor: Interceptor,
        jwtAuthenticator: JwtAuthenticator
    ): OkHttpClient {
        // Every interceptor below shares this one builder; the order of the addInterceptor calls
        // is the order in which they run on a request.
        val okHttpClient = OkHttpClient.Builder()
        // Added first, so it is outermost: it sees the final response after every later
        // interceptor and the error interceptor have handled it.
        okHttpClient.addInterceptor(legacySuccessInterceptor)
        okHttpClient.addInterceptor(newErrorInterceptor)
        okHttpClient.addInterceptor(
            SentryOkHttpInterceptor(Sentry.getCurrentHub(), null, false, emptyList(), emptyList())
        )
        // These run after the Sentry interceptor, so anything they change on the request happens
        // inside the span Sentry records.
        okHttpClient.addInterceptor(headersInterceptor)
        okHttpClient.addInterceptor(whoAmIPostInterceptor)
        okHttpClient.addInterceptor(requestBodyParamsInterceptor)
        okHttpClient.addInterceptor(jwtInterceptor)
        okHttpClient.addInterceptor(securityHeadersInterceptor)
        val loggingConfig: LoggingInterceptorConfig = RiderLoggingInterceptorConfig()
        // Added after the header, JWT and security interceptors, so the logged request reflects
        // their changes; the config supplies values to hide and URLs not to pretty-print.
        val loggingInterceptor = CurlLoggerInterceptor(
            loggingConfig.valuesToHide,
            loggingConfig.urlToNotBeautify
        )
        okHttpClient.addInterceptor(loggingInterceptor)
        // The plain Interceptor binding comes from DebugModule (MocksInterceptor); as the last
        // interceptor added, it runs closest to the network.
        okHttpClient.addInterceptor(mocksInterceptor)
        okHttpClient.eventListener(SentryOkHttpEventListener(OkHttpEventListener()))
        // OkHttp calls the authenticator when a response comes back 401, letting it supply a
        // retried request or give up.
        okHttpClient.authenticator(jwtAuthenticator)

        okHttpClient.apply {
            // Connect, read and write share one timeout constant, given in milliseconds.
            connectTimeout(InfraConsts.DEFAULT_TIMEOUT_IN_MILLIS, TimeUnit.MILLISECONDS)
            readTimeout(InfraConsts.DEFAULT_TIMEOUT_IN_MILLIS, TimeUnit.MILLISECONDS)
            writeTimeout(InfraConsts.DEFAULT_TIMEOUT_IN_MILLIS, TimeUnit.MILLISECONDS)
        }

        return okHttpClient.build()
    }

    /**
     * Unscoped, like most API providers here, so each injection calls retrofit.create again and
     * gets a new proxy.
     */
    @Provides
    fun provideHeartBeatApi(retrofit: Retrofit): HeartBeatApi = retrofit.create(HeartBeatApi::class.java)

    @Provides
    fun provideEditRideApi(retrofit: Retrofit): EditRideApi = retrofit.create(EditRideApi::class.java)

    @Provides
    fun provideFlexityReaderApi(retrofit: Retrofit): FlexityReaderApi =
        retrofit.create(FlexityReaderApi::class.java)

    /**
     * Unscoped: each injection builds a new mapper, though the singleton Retrofit captures only
     * the one it was built with.
     */
    @Provides
    fun provideObjectMapper(): ObjectMapper {
        val simpleModule = SimpleModule()
            .addDeserializer(ConstraintType::class.java, ConstraintTypeDeserializer())
            .addDeserializer(PaymentMethodType::class.java, PaymentMethodTypeDeserializer())
            .addDeserializer(RideSupplier::class.java, RideSupplierDeserializer())

        // Unknown JSON fields are ignored, unknown enum strings become null, and a lone value is
        // accepted where an array is expected. Enums are read by toString but written as their
        // ordinal index. The three custom deserializers and Kotlin support are registered
        // afterwards.
        return ObjectMapper()
            .enable(DeserializationFeature.READ_ENUMS_USING_TO_STRING)
            .enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
            .enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL)
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .enable(SerializationFeature.WRITE_ENUMS_USING_INDEX)
            .registerModule(simpleModule)
            .registerModule(KotlinModule.Builder().build())
    }

    /**
     * The only API provider here scoped as a singleton, so all injections share one proxy.
     */
    @Provides
    @Singleton
    fun providePassengersAndLuggageApi(retrofit: Retrofit): PassengersAndLuggageApi = retrofit.create(PassengersAndLuggageApi::class.java)

    @Provides
    fun provideUpcomingRidesApi(retrofit: Retrofit): UpcomingRidesApi = retrofit.create(UpcomingRidesApi::class.java)

    @Provides
    fun provideFcmTokenApi(retrofit: Retrofit): FcmTokenApi = retrofit.create(FcmTokenApi::class.java)

    @Provides
    fun provideRideHistoryApi(retrofit: Retrofit): RideHistoryApi = retrofit.create(RideHistoryApi::class.java)

    @Provides
    fun provideAccountApi(retrofit: Retrofit): AccountApi = retrofit.create(AccountApi::class.java)
}
