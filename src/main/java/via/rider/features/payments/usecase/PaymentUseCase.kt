package via.rider.features.payments.usecase

/** The payment flow code outside injection reaches through [PaymentUseCaseEntryPoint]. */
typealias PaymentUseCase = ConfirmPaymentUseCase
