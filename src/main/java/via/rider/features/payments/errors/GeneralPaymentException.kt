package via.rider.features.payments.errors

class GeneralPaymentException(message: String, cause: Throwable? = null) : Exception(message, cause)
