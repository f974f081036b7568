/*
 * A snapshot of how far consent loading has come, and the listener that receives it.
 */
package via.sdk.consentmanager

data class ConsentState(
    val isDefaultsLoaded: Boolean = false,
    val isOverridesLoaded: Boolean = false,
    val isDownloadFinished: Boolean = false,
    val isOverridesDisabled: Boolean = false,
)

fun interface ConsentListener {
    fun onStateUpdate(state: ConsentState)
}
