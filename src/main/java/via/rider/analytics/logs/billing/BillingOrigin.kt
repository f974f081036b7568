package via.rider.analytics.logs.billing

/**
 * Where a billing screen was opened from, as reported in the "origin" parameter.
 */
object BillingOrigin {
    object Origins {
        object Announcement {
            @JvmStatic
            val name = "announcement"
        }
    }
}
