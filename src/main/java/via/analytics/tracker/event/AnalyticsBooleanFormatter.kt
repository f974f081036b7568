/*
 * Writes a boolean in its type's words: true with YN gives "Yes".
 */
package via.analytics.tracker.event

object AnalyticsBooleanFormatter {
    @JvmStatic
    fun format(value: Boolean, type: AnalyticsBooleanType): String =
        if (value) type.trueValue else type.falseValue
}
