/*
 * Carries an Intent and a request code for a view action. Equality and hashing use only the
 * intent's target component and the request code, so payloads whose intents differ only in action,
 * data or extras compare equal.
 */
package via.rider.statemachine.viewaction

import android.content.Intent

data class IntentViewActionPayload (
    val intent: Intent, val requestCode: Int
) {

    fun getIntentRef() = intent

    // Two payloads are equal when their intents target the same component
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as IntentViewActionPayload

        if (intent.component != other.intent.component) return false
        if (requestCode != other.requestCode) return false

        return true
    }

    override fun hashCode(): Int {
        // A null component hashes as 0, consistent with two null components being equal in equals.
        var result = intent.component?.hashCode() ?: 0
        result = 31 * result + requestCode
        return result
    }

}
