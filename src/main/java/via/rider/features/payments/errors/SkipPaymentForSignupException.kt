package via.rider.features.payments.errors

class SkipPaymentForSignupException : Exception("payment skipped for signup")
