/*
 * Formats a person's name as one string. The app configuration's swap flag decides whether first
 * or last name comes first, and a localized template joins the two parts.
 */
package via.rider.common

import android.content.res.Resources
import hinwech.neumunster.R
import via.rider.frontend.entity.person.PersonName
import via.rider.repository.LocalRiderConfigurationRepository

class PersonNameFormatter(
    private val resources: Resources,
    private val repository: LocalRiderConfigurationRepository,
) {

    fun formatName(name: PersonName): String {
        // A missing configuration map counts as no swap.
        val shouldSwapFirstLastNames = repository.appConfigurationMap?.
            shouldSwapFirstLastNames() ?: false

        return if (shouldSwapFirstLastNames) joinName(name.lastName, name.firstName) else joinName(name.firstName, name.lastName)
    }

    private fun joinName(firstPart: String?, lastPart: String?): String {
        return when {
            firstPart != null && lastPart != null -> resources.getString(R.string.profile_user_name, firstPart, lastPart)
            firstPart != null -> firstPart
            // If one part is missing, the other is returned alone; if both are missing, the result
            // is an empty string.
            lastPart != null -> lastPart
            else -> ""
        }
    }
}
