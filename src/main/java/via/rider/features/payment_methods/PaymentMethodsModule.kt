/*
 * Tells Hilt how to build the payment-method use cases, UI mapper, view-model factory and
 * repositories in the singleton component. No provider carries a scope annotation, so each request
 * builds a new instance. The confirm-payment provider lives in a nested object module. It draws on
 * the ThreeDsRequirementUseCase and PaymentRepository bindings from the outer class, so those
 * bindings must stay in place for it to resolve.
 */
package via.rider.features.payment_methods

import android.content.res.Resources
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import via.analytics.tracker.base.AnalyticsTracker
import via.rider.account.AccountRepository
import via.rider.account.data_manager.AccountManager
import via.rider.eventbus.BusProvider
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase
import via.rider.features.city.CityManager
import via.rider.features.payment_methods.usecase.DefaultPaymentMethodUseCase
import via.rider.features.payment_methods.usecase.GetPaymentMethodsUseCaseAlt
import via.rider.features.payment_methods.viewmodel.CurrentPaymentMethodViewModel
import via.rider.features.payments.repository.PaymentRepository
import via.rider.features.payments.repository.PaymentRepository2
import via.rider.features.payments.repository.PaymentRepositoryAlt
import via.rider.features.payments.repository.PaymentRepositoryImpl
import via.rider.features.payments.usecase.AddPaymentMethodErrorHandlingUseCase
import via.rider.features.payments.usecase.ConfirmPaymentUseCase
import via.rider.features.payments.usecase.ThreeDsRequirementUseCase
import via.rider.features.payment_methods.mapper.PaymentMethodIconMapper
import via.rider.features.payment_methods.mapper.PaymentMethodLabelResolver
import via.rider.features.payment_methods.mapper.PaymentMethodUiMapper
import via.rider.repository.LocalFeatureToggleRepository
import via.rider.util.ClientUtil

@InstallIn(SingletonComponent::class)
@Module
class PaymentMethodsModule {

    @Provides
    fun provideAddPaymentMethodErrorHandlingUseCase(
        analyticsTracker: AnalyticsTracker
    ) = AddPaymentMethodErrorHandlingUseCase(analyticsTracker)

    /**
     * The return type is inferred, so this binds DefaultPaymentMethodUseCase by its own class,
     * whatever the method name says.
     */
    @Provides
    fun provideGetPaymentMethodsUseCase(
        accountManager: AccountManager
    ) = DefaultPaymentMethodUseCase(accountManager)

    /**
     * Binds GetPaymentMethodsUseCaseAlt by its concrete class, built from the same AccountManager.
     */
    @Provides
    fun provideGetPaymentMethodsUseCaseAlt(
        accountManager: AccountManager
    ) = GetPaymentMethodsUseCaseAlt(accountManager)

    /**
     * The declared return type is the factory interface, so anything injecting
     * CurrentPaymentMethodViewModelFactory receives the bus-backed implementation.
     */
    @Provides
    fun provideCurrentPaymentMethodViewModelFactory(
        busProvider: BusProvider
    ): CurrentPaymentMethodViewModel.CurrentPaymentMethodViewModelFactory =
        BusCurrentPaymentMethodViewModelFactory(busProvider)

    /**
     * Binds PaymentMethodUiMapper by its class, with a fresh icon mapper and a label resolver that
     * reads strings from the injected Resources.
     */
    @Provides
    fun providePaymentMethodIconMapper(
        resources: Resources
    ) = PaymentMethodUiMapper(
        paymentMethodIconMapper = PaymentMethodIconMapper(),
        paymentMethodLabelResolver = PaymentMethodLabelResolver(resources)
    )

    /**
     * Binds the PaymentRepository interface to PaymentRepositoryImpl, which the confirm-payment
     * provider below consumes.
     */
    @Provides
    fun providePaymentRepository(
        accountRepository: AccountRepository,
        clientUtil: ClientUtil,
        cityManager: CityManager,
        isUserJwtAuthenticatedUseCase: IsUserJwtAuthenticatedUseCase,
    ): PaymentRepository {
        return PaymentRepositoryImpl(
            accountRepository = accountRepository,
            isUserJwtAuthenticatedUseCase = isUserJwtAuthenticatedUseCase,
            clientUtil = clientUtil,
            cityManager = cityManager
        )
    }

    /**
     * Binds ThreeDsRequirementUseCase by its class from the local feature toggles. The
     * confirm-payment provider takes it as its is3DsEnabledUseCase argument.
     */
    @Provides
    fun provideIs3DsEnabledUseCase(
        featureToggleRepository: LocalFeatureToggleRepository
    ) = ThreeDsRequirementUseCase(featureToggleRepository)

    /**
     * Binds PaymentRepositoryAlt to PaymentRepository2, which takes only client and city inputs,
     * without the account and JWT inputs the main repository needs.
     */
    @Provides
    fun providePaymentRepositoryAlt(
        clientUtil: ClientUtil,
        cityManager: CityManager
    ): PaymentRepositoryAlt {
        return PaymentRepository2(
            clientUtil = clientUtil,
            cityManager = cityManager
        )
    }

    /**
     * Because it is an object, its provider needs no module instance. It is installed in the same
     * singleton component as the outer class.
     */
    @Module
    @InstallIn(SingletonComponent::class)
    object Providers {
        /**
         * Builds a new ConfirmPaymentUseCase per request from the account manager, the 3DS use
         * case and the PaymentRepository binding above.
         */
        @Provides
        fun provideConfirmPaymentUseCase(
            accountManager: AccountManager,
            is3DsEnabledUseCase: ThreeDsRequirementUseCase,
            paymentRepository: PaymentRepository
        ) = ConfirmPaymentUseCase(
            accountManager = accountManager,
            is3DsEnabledUseCase = is3DsEnabledUseCase,
            paymentRepository = paymentRepository
        )
    }
}
