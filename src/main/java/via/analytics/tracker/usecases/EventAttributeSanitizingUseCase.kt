package via.analytics.tracker.usecases

import java.security.MessageDigest
import java.util.Locale

/**
 * Use case for sanitizing event attributes
 */
class EventAttributeSanitizingUseCase(
    /**
     * Map of attribute keys and associated rules on how to hash their values
     */
    attributeToHashingRule: Map<String, HashingRule>,
    /**
     * Set of attributes that should not be hashed but replaced with a "null" string
     */
    private val attributeKeysToNullify: Set<String>,
) {

    /**
     * The constructor map is used for lookups as given, and keys are matched exactly.
     */
    private val hashingRules: Map<String, HashingRule> = attributeToHashingRule

    /**
     * Represents template for how attribute values should be hashed
     * @param Text = Trim the string of leading/trailing spaces, convert it to all lower case. Punctuation, spaces, etc are kept.
     * @param Number = Clear out all non-number characters (punctuation, spaces, etc).
     */
    enum class HashingRule {
        Text,
        Number,
    }

    /**
     * Sanitizes event attributes according to predefined key-value rules.
     *
     * If the attribute to hashing rules exist, the attributes will undergo hashing rules
     *
     * If the attribute to nullify exist, replace their values with a "null" string
     *
     * @param parameters the original event parameters
     * @return map of attribute keys and sanitized values
     */
    fun sanitize(parameters: Map<String, Any?>): Map<String, Any?> =
        parameters
            .mapValues { (key, value) ->
                when {
                    // If the attribute needs to be nullified, it is changed to the string "null"
                    key in attributeKeysToNullify -> "null"
                    // Else, hash it according to its rule, if it has one
                    else ->
                        when (hashingRules[key]) {
                            HashingRule.Text ->
                                hashSha256(value.toString().trim().lowercase(Locale.US))

                            HashingRule.Number -> {
                                // Clear out all non-digit characters (e.g. spaces, punctuation).
                                val processedPhoneNumber =
                                    value.toString().filter { it.isDigit() }
                                // Non-string values are hashed through toString(). With no digits
                                // at all, this hashes the empty string rather than passing the
                                // value through. For example, "+1 (555) 010-0199" becomes
                                // "15550100199".
                                hashSha256(processedPhoneNumber)
                            }

                            // If the attribute doesn't need to be hashed, return the original value
                            null -> value
                        }
                }
            }

    /**
     * Convert string to a SHA-256 hash
     */
    private fun hashSha256(input: String): String {
        // A new digest instance is made per call, so concurrent calls share no state.
        val bytes = MessageDigest.getInstance("SHA-256").digest(input.toByteArray(Charsets.UTF_8))
        // "%02x" keeps leading zeros and prints negative bytes unsigned, so the 32-byte digest
        // always becomes 64 lowercase hex characters.
        return bytes.joinToString("") { "%02x".format(it) }
    }

    private companion object
}
