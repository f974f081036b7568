package via.rider.features.payments.errors

class PaymentCancelFlowException : Exception("payment flow cancelled by the user")
