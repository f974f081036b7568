/*
 * Sealed leg label type whose one variant holds an optional title and line color.
 */
package via.rider.features.proposal.model

sealed class LegLabel2 {
    class ColoredLegLabel(
        val title: String?,
        val lineColor: LineColor?,
    ) : LegLabel2()
}
