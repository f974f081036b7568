/*
 * The kinds of consent an analytics event can require.
 */
package via.sdk.consentmanager

enum class ConsentType {
    OPERATIONAL,
    ANALYTICS,
}
