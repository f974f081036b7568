package via.rider.features.common.usecase

/**
 * Data class equality compares the list in order, so ["a", "b"] and ["b", "a"] are different keys.
 * The device's language is part of the key, so a configuration in another language is fetched anew.
 */
internal data class LastFetchedRemoteConfigKey(
    private val cityId: Long,
    private val selectedSubService: List<String>,
    private val locale: java.util.Locale = java.util.Locale.getDefault(),
)
