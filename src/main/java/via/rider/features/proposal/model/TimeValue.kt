/*
 * Three ways a departure time can be given: now, minutes from now, or preformatted clock text.
 */
package via.rider.features.proposal.model

public sealed interface TimeValue {
    public data object Now : TimeValue
    public data class RelativeMinutes(public val minutes: Int)
        : TimeValue
    public data class AbsoluteTime(public val formattedTime: String)
        : TimeValue
}
