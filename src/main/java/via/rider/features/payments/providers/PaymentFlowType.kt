package via.rider.features.payments.providers

/** How a provider turns the rider's input into something the server can charge. */
enum class PaymentFlowType {
    NONE,
    NONCE,
    VISIBLE_DATA,
    ENCRYPTED_CREDIT_CARD,
    WEB_PROCESSOR,
}
