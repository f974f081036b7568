package via.rider.features.poi.analytics

/**
 * An interaction a rider had with a POI; [analyticsName] is the value reported for it in analytics.
 */
@Suppress("SpellCheckingInspection")
enum class PoiInteractionAction(val analyticsName: String) {
    /**
     * Reports send analyticsName, not the constant name, so renaming a constant leaves reported
     * values unchanged.
     */
    SET_AS_DESTINATION_FROM_MAP(
        analyticsName = "set_as_destination_from_map",
    ),

    SET_AS_PICKUP_FROM_MAP(
        analyticsName = "set_as_pickup_from_map",
    ),

    SET_AS_DESTINATION_FROM_LIST(
        analyticsName = "set_as_destination_from_list",
    ),

    SET_AS_PICKUP_FROM_LIST(
        analyticsName = "set_as_pickup_from_list",
    ),

    VISIT_WEBSITE(analyticsName = "visit_website"),

    FAVORITE(analyticsName = "favorite"),

    LINE_DETAILS(analyticsName = "line_details"),
}
