/*
 * Analytics events for the sub-service selection UI. Each event requires the ANALYTICS consent,
 * has a fixed name and fills the inherited parameters map in its init block with string values
 * only: booleans and numbers through toString, nullable titles or ids through stringOrNull, and
 * lists of titles or types through joinNonEmpty.
 */
package via.rider.features.subservices.analytics

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.rider.features.subservices.SubServicesDrawerState
import via.rider.features.subservices.models.SubServiceModel
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.entity.rider.services.AccountSubServiceEntity
import via.sdk.consentmanager.ConsentType

/** The selection moved to a sub-service of the rider's location. */
class SubServiceAnalyticsEvent(userLocation: ViaLatLng, activeSubServices: List<AccountSubServiceEntity>) :
    BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name = "sub_service_auto_selected"

    init {
        // Coordinates are sent in their Double string form, for example 32.08 becomes "32.08".
        parameters["lat"] = userLocation.lat.toString()
        parameters["lng"] = userLocation.lng.toString()
        // The type of each active sub-service, joined into one value.
        parameters["active_sub_services"] = activeSubServices.map { it.type }.joinNonEmpty()
    }
}

class SubServicePickerBarExpanded(selectedSubService: SubServiceModel?, isLocationPendingApproval: Boolean) :
    BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name = "sub_service_picker_bar_expanded"

    init {
        // The title passed here is null when no sub-service model is given.
        parameters["selected_sub_service"] = stringOrNull(selectedSubService?.title)
        parameters["is_location_pending_approval"] = isLocationPendingApproval.toString()
    }
}

class SubServiceButtonExpanded(selectedSubService: SubServiceModel, isExpanded: Boolean) :
    BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name = "sub_service_button_expanded"

    init {
        // Unlike the picker bar event, this one requires a selected sub-service, so its title goes
        // in directly.
        parameters["selected_sub_service"] = selectedSubService.title
        parameters["is_expanded"] = isExpanded.toString()
    }
}

/** The sub-service list was opened. */
class SubServiceClicked(subServicesDrawerState: SubServicesDrawerState, isDrawerCancelable: Boolean) :
    BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name = "sub_service_clicked"

    init {
        // In-zone and out-of-zone titles go to separate parameters, and each list is joined on its
        // own.
        parameters["in_zone_sub_services"] = subServicesDrawerState.inZoneSubServices.map { it.title }.joinNonEmpty()
        parameters["out_of_zone_sub_services"] = subServicesDrawerState.outOfZoneSubServices.map { it.title }.joinNonEmpty()
        // Booleans are sent as "true" or "false".
        parameters["is_drawer_cancelable"] = isDrawerCancelable.toString()
    }
}

class SubServiceListDrawerClose(selectedSubServiceModel: SubServiceModel?, trigger: Trigger) :
    BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name = "sub_service_list_drawer_close"

    /** What closed the list. */
    enum class Trigger(val value: String) {
        /**
         * The value string is what gets sent, not the constant name: CloseBtnTap is reported as
         * "close_button_tap".
         */
        OutsideTap("outside_tap"),
        BackButtonTap("back_button_tap"),
        CloseBtnTap("close_button_tap"),
    }

    init {
        parameters["selected_sub_service"] = stringOrNull(selectedSubServiceModel?.title)
        parameters["trigger"] = trigger.value
    }
}

class SubServiceListItemSelection(
    previouslySelectedSubService: SubServiceModel?,
    newlySelectedSubService: SubServiceModel,
    isSelectionInZone: Boolean,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name = "sub_service_list_item_selection"

    init {
        // The previous sub-service may be absent, but a new one is always given.
        parameters["previous_sub_service"] = stringOrNull(previouslySelectedSubService?.title)
        parameters["new_sub_service"] = newlySelectedSubService.title
        parameters["is_in_zone"] = isSelectionInZone.toString()
    }
}

/** The switch went through: the city configuration of the new sub-service is loaded. */
class SubServiceSwitchResult(
    userId: String?,
    availableSubServicesCount: Int,
    previouslySelectedSubServiceName: String?,
    newlySelectedSubServiceName: String,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name = "sub_service_switch_result"

    /**
     * Takes names rather than models; the count is sent as its decimal string, for example 3
     * becomes "3".
     */
    init {
        parameters["user_id"] = stringOrNull(userId)
        parameters["available_sub_services_count"] = availableSubServicesCount.toString()
        parameters["previous_sub_service"] = stringOrNull(previouslySelectedSubServiceName)
        parameters["new_sub_service"] = newlySelectedSubServiceName
    }
}
