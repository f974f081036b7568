package via.rider.features.payments.providers

/** The part after the package name of the url scheme Braintree returns to after a browser switch. */
data class BraintreeRedirectSuffix(val suffix: String)
