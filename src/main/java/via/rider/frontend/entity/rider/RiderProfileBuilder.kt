/*
 * Builds a RiderProfile; @JvmOverloads lets Java callers omit the policy map, which then defaults
 * to null.
 */
package via.rider.frontend.entity.rider

import via.rider.frontend.entity.person.ContactDetails
import via.rider.frontend.entity.person.PersonName

object RiderProfileBuilder {
    @JvmStatic
    @JvmOverloads
    fun build(name: PersonName?, contact: ContactDetails?, dataTrackingPolicy: HashMap<String, String>? = null): RiderProfile =
        RiderProfile(name, contact, dataTrackingPolicy)
}
