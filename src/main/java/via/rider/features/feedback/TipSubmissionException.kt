package via.rider.features.feedback

/** A tip that could not be paid; the message is shown to the rider. */
class TipSubmissionException(val exceptionMessage: String) : Exception(exceptionMessage)
