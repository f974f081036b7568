/*
 * Wraps an optional APIError as an AppDialog whose equality, hash and text form depend only on
 * that error. Two instances with equal errors, or both null, compare equal.
 */
package via.rider.features.dialogs

import via.rider.infra.frontend.error.APIError

class ErrorDialog(
    val error: APIError?,
) : AppDialog() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ErrorDialog) return false

        if (error != other.error) return false

        return true
    }

    override fun hashCode(): Int {
        return error?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "ErrorDialog(error=$error)"
    }
}
