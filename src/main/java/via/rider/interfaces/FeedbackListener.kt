package via.rider.interfaces

import via.rider.frontend.entity.ride.FeedbackLabel

/** The host of the rate-your-ride dialog: told when the rider skipped it or submitted a rating, labels and tip. */
interface FeedbackListener {
    fun onRateDismissed()

    fun onRateSubmit(
        rate: Int?,
        comment: String?,
        labels: List<FeedbackLabel>?,
        selectedTipPos: Int?,
        customAmount: Int?,
        selectedTipText: String?,
        tipAmount: String?,
        currency: String,
        isOptedOut: Boolean?
    )

    fun onFeedbackSkipped() = onRateDismissed()

    fun onFeedbackSubmitted(
        rate: Int?,
        comment: String?,
        labels: List<FeedbackLabel>?,
        selectedTipPos: Int?,
        customAmount: Int?,
        selectedTipText: String?,
        tipAmount: String?,
        currency: String,
        isOptedOut: Boolean?
    ) = onRateSubmit(rate, comment, labels, selectedTipPos, customAmount, selectedTipText, tipAmount, currency, isOptedOut)
}
