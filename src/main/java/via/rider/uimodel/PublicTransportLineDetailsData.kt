/*
 * Groups nullable inputs for public transport line details: line ID, selected timestamp and the
 * stop's sequence within the line.
 */
package via.rider.uimodel

data class PublicTransportLineDetailsData(
    val lineId: String?,
    val selectedTimestamp: Long?,
    val stopSequenceInLine: Int?
)
