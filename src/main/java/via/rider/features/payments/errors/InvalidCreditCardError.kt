package via.rider.features.payments.errors

class InvalidCreditCardError : Exception("invalid credit card")
