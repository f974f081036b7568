package via.rider.features.payments.errors

/** [error] is the failure text the web flow reported. */
class WebPaymentException(val error: String?) : Exception(error)
