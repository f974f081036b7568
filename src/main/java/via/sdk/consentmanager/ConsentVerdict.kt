package via.sdk.consentmanager

/**
 * The consent manager's answer for one event.
 */
sealed class ConsentVerdict {
    data class ConsentAllowed(val consentTypes: Set<ConsentType>) : ConsentVerdict()
    data object ConsentDenied : ConsentVerdict()
    data object ConsentNotConfigured : ConsentVerdict()
}
