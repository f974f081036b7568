package via.rider.features.payments.errors

class NoConnectivityError : Exception("no connectivity")
