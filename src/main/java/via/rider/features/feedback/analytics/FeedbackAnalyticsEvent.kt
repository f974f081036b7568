/*
 * Turns a submitted ride feedback into an analytics event. Its parameters are rebuilt from the
 * private constructor fields each time they are read.
 */
package via.rider.features.feedback.analytics

import via.analytics.events.AnalyticsEvent
import via.rider.frontend.entity.ride.FeedbackLabel
import via.rider.model.RideFeedbackParcel

/** The rider sent the feedback of a ride: the rating, chosen labels, comment and tip. */
data class FeedbackAnalyticsEvent(
    private val parcel: RideFeedbackParcel,
    private val rate: Int?,
    private val labels: List<FeedbackLabel>?,
    private val comment: String?,
    private val selectedTipText: String?,
    private val isOptedOut: Boolean?,
    private val tipAmount: String?,
) : AnalyticsEvent() {
    override val name: String
        get() = "ride_feedback_submitted"

    /**
     * A missing rate, tip text or tip amount is sent as the text "null", because toString is
     * called on the null value. Labels with no text are dropped, and the rest are joined with
     * commas: "Clean", null, "Late" gives "Clean,Late". The comment itself is never sent; only
     * whether it is non-blank is reported. An opt-out that is null counts as false.
     */
    override val parameters: HashMap<String, String>
        get() = hashMapOf(
            "ride_id" to parcel.rideId.toString(),
            "rate" to rate.toString(),
            "labels" to labels.orEmpty().mapNotNull { it.text }.joinToString(","),
            "has_comment" to (!comment.isNullOrBlank()).toString(),
            "selected_tip" to selectedTipText.toString(),
            "tip_opted_out" to (isOptedOut == true).toString(),
            "tip_amount" to tipAmount.toString(),
        )
}
