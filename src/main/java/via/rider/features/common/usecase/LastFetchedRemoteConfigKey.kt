package via.rider.features.common.usecase

/**
 * Data class equality compares the list in order, so ["a", "b"] and ["b", "a"] are different keys.
 */
internal data class LastFetchedRemoteConfigKey(
    private val cityId: Long,
    private val selectedSubService: List<String>,
)
