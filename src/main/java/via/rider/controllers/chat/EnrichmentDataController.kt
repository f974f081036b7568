package via.rider.controllers.chat

import java.util.HashMap
import java.util.Locale
import via.rider.features.city.CityManagerLocator
import via.rider.features.authentication.domain.AuthenticationServiceLocator
import via.rider.frontend.entity.person.ContactDetails
import via.rider.frontend.entity.person.PersonName
import via.rider.frontend.entity.ride.RideDetails
import via.rider.frontend.entity.rider.configurations.EnrichmentFields
import via.rider.infra.logging.ViaLogger
import via.rider.managers.ConfigManager
import via.rider.repository.repository.RepositoriesContainer
import via.rider.account.data_manager.AccountManager

/**
 * Builds the metadata map that SupportCenterController attaches to the Smooch conversation. Keys
 * come from EnrichmentKey.description.
 */
class EnrichmentDataController {
    companion object {
        private val logger = ViaLogger.getLogger(EnrichmentDataController::class.java)

        /**
         * Read from the city manager on each access. The city id inside tags comes from the city
         * repository instead.
         */
        private val cityId: String
            get() {
                return CityManagerLocator.getCityManager().getCurrentCityId().toString()
            }

        /**
         * "-1" when there are no ride details, no ride info or no driver id.
         */
        private fun getDriverId(rideDetails: RideDetails?): String {
            return rideDetails?.rideInfo?.driverId?.toString() ?: "-1"
        }

        private fun getEmail(contactDetails: ContactDetails): String = contactDetails.email

        private fun getFullName(user: PersonName) = "${user.firstName} ${user.lastName}"

        private fun getPhoneNumber(contactDetails: ContactDetails): String =
            contactDetails.phoneDetails.e164Format.orEmpty()

        private fun getRideId(rideDetails: RideDetails?): String {
            return rideDetails?.rideId?.toString() ?: "-1"
        }

        private val tags: String
            get() {
                // A missing city info gives the text "city_id_null".
                val cityId = RepositoriesContainer.getInstance().cityRepository.getCityInfo()?.cityId
                // Example: city 5 and app name "Rider" give
                // "city_id_5,rider,app_name_rider_rider". Only the app-name tag is lowercased.
                return listOf(
                    "city_id_$cityId",
                    "rider",
                    "app_name_rider_${ConfigManager.getAppName2()}".lowercase(Locale.US)
                ).joinToString(",")
            }

        @JvmStatic
        fun buildEnrichmentData(): HashMap<String, Any> {
            val hashMap = HashMap<String, Any>()
            try {
                val riderProfile = AccountManager.getInstance().getData()
                    .accountResponse?.riderAccount?.riderProfile
                if (riderProfile == null) {
                    logger.warning("Unable to add enrichment data because our rider user is null")
                    return hashMap
                }

                // May be null. getRideId and getDriverId then give "-1".
                val rideDetails = RepositoriesContainer.getInstance().rideDetailsRepository.rideDetails
                hashMap[EnrichmentKey.FULL_NAME.description] = getFullName(user = riderProfile.name)
                hashMap[EnrichmentKey.RIDER_EMAIL.description] = getEmail(riderProfile.contact)
                hashMap[EnrichmentKey.TAGS.description] = tags
                hashMap[EnrichmentKey.RIDE_ID.description] = getRideId(rideDetails)
                hashMap[EnrichmentKey.RIDER_ID.description] =
                    AuthenticationServiceLocator.getAuthenticationService().getRiderId() as Any
                hashMap[EnrichmentKey.RIDER_PHONE.description] = getPhoneNumber(riderProfile.contact)
                hashMap[EnrichmentKey.CITY_ID.description] = cityId
                hashMap[EnrichmentKey.DRIVER_ID.description] = getDriverId(rideDetails)
            } catch (e: Exception) {
                logger.warning("Failed to getEnrichmentData", e)
            }
            return hashMap
        }
    }

    /**
     * Each key maps to a Zendesk field id. The configured enrichment fields override the built-in
     * fallbacks.
     */
    enum class EnrichmentKey(
        customFieldId: String,
    ) {
        // System fields
        FULL_NAME("full_name"),
        RIDER_EMAIL("rider_email"),
        TAGS("tags"),

        // Custom ticket fields
        RIDE_ID("ride_id"),
        RIDER_ID("rider_id"),
        RIDER_PHONE("rider_phone"),
        CITY_ID("city_id"),
        DRIVER_ID("driver_id");

        /**
         * Example with no configuration: RIDE_ID gives "dataCapture.ticketField.360002271671",
         * FULL_NAME gives "dataCapture.systemField.requester.name", and TAGS gives
         * "dataCapture.systemField.tags".
         */
        val description: String
            get() = when (this) {
                FULL_NAME,
                RIDER_EMAIL,
                -> "dataCapture.systemField.requester.${getZendeskFieldId()}"

                TAGS -> "dataCapture.systemField.${getZendeskFieldId()}"

                else -> "dataCapture.ticketField.${getZendeskFieldId()}"
            }

        /**
         * Reads the configuration on every call, so changes to it apply to the next enrichment.
         */
        private fun getZendeskFieldId(): String {
            val chatEnrichmentFields = RepositoriesContainer.getInstance().riderConfigurationRepository
                .appConfigurationMap?.chatConfigurationMetadata?.enrichmentFields
            return when (this) {
                FULL_NAME -> resolveFullName(chatEnrichmentFields)
                RIDER_EMAIL -> resolveRiderEmail(chatEnrichmentFields)
                TAGS -> resolveTags(chatEnrichmentFields)
                RIDE_ID -> resolveRideId(chatEnrichmentFields)
                RIDER_ID -> resolveRiderId(chatEnrichmentFields)
                RIDER_PHONE -> resolveRiderPhone(chatEnrichmentFields)
                CITY_ID -> resolveCityId(chatEnrichmentFields)
                DRIVER_ID -> resolveDriverId(chatEnrichmentFields)
            }
        }

        private fun resolveCityId(chatEnrichmentFields: EnrichmentFields?) =
            chatEnrichmentFields?.cityId ?: "360006230071"

        private fun resolveDriverId(chatEnrichmentFields: EnrichmentFields?) =
            chatEnrichmentFields?.driverId ?: "360007449491"

        private fun resolveFullName(chatEnrichmentFields: EnrichmentFields?) =
            chatEnrichmentFields?.fullName ?: "name"

        private fun resolveRiderEmail(chatEnrichmentFields: EnrichmentFields?) =
            chatEnrichmentFields?.riderEmail ?: "email"

        private fun resolveRideId(chatEnrichmentFields: EnrichmentFields?) =
            chatEnrichmentFields?.rideId ?: "360002271671"

        private fun resolveRiderId(chatEnrichmentFields: EnrichmentFields?) =
            chatEnrichmentFields?.riderId ?: "360002252972"

        private fun resolveRiderPhone(chatEnrichmentFields: EnrichmentFields?) =
            chatEnrichmentFields?.riderPhone ?: "360006413632"

        private fun resolveTags(chatEnrichmentFields: EnrichmentFields?) =
            chatEnrichmentFields?.tags ?: "tags"
    }
}
