package via.rider.features.payments.models

enum class GooglePayUnavailableReason {
    PLAY_SERVICES_UNAVAILABLE,
    WALLET_NOT_INSTALLED,
    MERCHANT_NOT_APPROVED,
}
