package via.rider.model

/**
 * Returns a POI-aware display address name.
 *
 * Rules:
 * - In [LocationSource.Poi] context, prefer short name (`shortName ?: favouriteName`)
 * - Otherwise use generic address fallback chain only
 */
fun AddressEntity.resolveDisplayName(locationType: LocationSource?): String? {
    // Only this POI branch skips blank names. The fallback chain below can still return a blank
    // shortName.
    val poiShortOrFavorite =
        if (locationType == LocationSource.Poi) {
            shortName?.takeIf { it.isNotBlank() } ?: favouriteName?.takeIf { it.isNotBlank() }
        } else {
            null
        }

    return poiShortOrFavorite ?:
        shortName ?:
        favouriteName ?:
        shortAddress ?:
        fullAddress ?:
        proposalAddress ?:
        defaultAddress
}

/**
 * A blank shortName falls back to shortAddress, which may itself be null.
 */
fun AddressEntity.resolveShortName(): String? =
    shortName?.takeIf { it.isNotBlank() } ?: shortAddress

/** The name to show for this address, chosen as [resolveDisplayName] does. */
fun AddressEntity.getAddressName(locationType: LocationSource?): String? = resolveDisplayName(locationType)
