package via.analytics.tracker.event

/**
 * How a boolean is written into an event: "true"/"false" or "Yes"/"No".
 */
enum class AnalyticsBooleanType(val trueValue: String, val falseValue: String) {
    StringBoolean("true", "false"),
    YN("Yes", "No"),
}
