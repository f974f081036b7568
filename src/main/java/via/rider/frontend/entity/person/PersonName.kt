/*
 * A person's first, last and middle names, all optional.
 */
package via.rider.frontend.entity.person

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class PersonName(
    @JsonProperty("first_name") val firstName: String? = null,
    @JsonProperty("last_name") val lastName: String? = null,
    @JsonProperty("middle_name") val middleName: String? = null
) : Serializable {
    /**
     * Joins first and last names with one space, skipping null or blank parts. The middle name is
     * never included. For example, first "A" with a blank last name gives "A", and two missing
     * names give an empty string.
     */
    @JsonIgnore
    fun getFullName(): String = listOfNotNull(firstName, lastName).filter { it.isNotBlank() }.joinToString(" ")
}
