package via.rider.model.payments

/** The payment provider failed for a technical reason rather than a rider action. */
class TechnicalIssueException : Exception()
