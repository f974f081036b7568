package via.rider.frontend.request.body

import via.rider.frontend.entity.auth.WhoAmI

/** Asks for the stops of a public transport line from a stop of it, at a departure time in seconds. */
class LineInfoRequestBody(
    whoAmI: WhoAmI?, tenantId: String?, cityId: Long?, lineId: String?, fromTimestamp: Long?, stopSequenceInLine: Int?,
) : FieldsReq(
    whoAmI, cityId, null, mapOf(
        "tenant_id" to tenantId, "line_id" to lineId, "from_timestamp" to fromTimestamp,
        "stop_sequence_in_line" to stopSequenceInLine,
    ),
)
