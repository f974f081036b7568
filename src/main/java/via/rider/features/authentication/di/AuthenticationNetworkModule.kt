/*
 * A Hilt module in the singleton component that creates four Retrofit APIs from the shared
 * Retrofit instance and builds three repositories from them and other injected collaborators. The
 * APIs reach the repository providers as parameters, so AuthenticationApi, OtpApi and
 * ExternalLoginApi each come from a provider above. None of the providers is scoped, so Dagger
 * calls them anew for each injection.
 */
package via.rider.features.authentication.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import retrofit2.Retrofit
import via.rider.account.AccountRepository
import via.rider.account.data_manager.AccountManager
import via.rider.features.authentication.data.AuthenticationRepository
import via.rider.features.authentication.data.network.AuthenticationApi
import via.rider.features.authentication.external.data.ExternalLoginRepositoryImpl
import via.rider.features.authentication.external.data.network.ExternalLoginApi
import via.rider.features.authentication.external.domain.ExternalLoginRepository
import via.rider.features.authentication.external.domain.sso_web.SsoIntegrationNameFinder
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase
import via.rider.features.authentication.jwt.domain.JwtRepository
import via.rider.features.authentication.otp.data.OtpRepositoryImpl
import via.rider.features.authentication.otp.data.network.OtpApi
import via.rider.features.authentication.otp.domain.OtpRepository
import via.rider.features.authentication.signup.data.network.SignupApi
import via.rider.features.city.CityManager
import via.rider.features.subservices.usecase.ResolveSubServicesUseCase
import via.rider.repository.LocalRiderConfigurationRepository
import via.rider.util.ClientUtil

/** The login, OTP, SSO and sign-up endpoints and the repositories over them. */
@Module
@InstallIn(SingletonComponent::class)
object AuthenticationNetworkModule {
    /**
     * Retrofit builds a proxy that implements the interface; because the provider is unscoped,
     * every injection point receives its own proxy.
     */
    @Provides
    fun provideAuthenticationApi(retrofit: Retrofit): AuthenticationApi = retrofit.create(AuthenticationApi::class.java)

    @Provides
    fun provideExternalLoginApi(retrofit: Retrofit): ExternalLoginApi = retrofit.create(ExternalLoginApi::class.java)

    /**
     * OtpApi is created the same way and is consumed by provideOtpRepository below.
     */
    @Provides
    fun provideOtpApi(retrofit: Retrofit): OtpApi = retrofit.create(OtpApi::class.java)

    @Provides
    fun provideSignupApi(retrofit: Retrofit): SignupApi = retrofit.create(SignupApi::class.java)

    /**
     * Arguments are passed by position, so their order must match the AuthenticationRepository
     * constructor's parameter order.
     */
    @Provides
    fun provideAuthenticationRepository(
        accountRepository: AccountRepository,
        isUserJwtAuthenticatedUseCase: IsUserJwtAuthenticatedUseCase,
        clientUtil: ClientUtil,
        cityManager: CityManager,
        authenticationApi: AuthenticationApi,
        accountManager: AccountManager,
        resolveSubServicesUseCase: ResolveSubServicesUseCase,
        jwtRepository: JwtRepository
    ): AuthenticationRepository = AuthenticationRepository(
        accountRepository, isUserJwtAuthenticatedUseCase, clientUtil, cityManager, authenticationApi, accountManager,
        resolveSubServicesUseCase, jwtRepository
    )

    /**
     * Returned as the OtpRepository interface, so injection sites depend on the interface; the
     * eight arguments go by position, as in the repository above.
     */
    @Provides
    fun provideOtpRepository(
        accountRepository: AccountRepository,
        isUserJwtAuthenticatedUseCase: IsUserJwtAuthenticatedUseCase,
        clientUtil: ClientUtil,
        localRiderConfigurationRepository: LocalRiderConfigurationRepository,
        cityManager: CityManager,
        otpApi: OtpApi,
        resolveSubServicesUseCase: ResolveSubServicesUseCase,
        jwtRepository: JwtRepository
    ): OtpRepository = OtpRepositoryImpl(
        accountRepository, isUserJwtAuthenticatedUseCase, clientUtil, localRiderConfigurationRepository, cityManager,
        otpApi, resolveSubServicesUseCase, jwtRepository
    )

    /**
     * The SSO name finder is created here from the configuration repository instead of being
     * injected, so each repository built gets its own finder.
     */
    @Provides
    fun provideExternalLoginRepository(
        cityManager: CityManager,
        clientUtil: ClientUtil,
        localRiderConfigurationRepository: LocalRiderConfigurationRepository,
        externalLoginApi: ExternalLoginApi
    ): ExternalLoginRepository =
        ExternalLoginRepositoryImpl(cityManager, clientUtil, SsoIntegrationNameFinder(localRiderConfigurationRepository), externalLoginApi)
}
