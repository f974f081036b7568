/*
 * Carries the pickup, dropoff and booking details of a ride proposal deeplink as a Serializable,
 * Cloneable data class. The secondary constructor copies each field of a ProposalDeeplink one for
 * one, and the no-argument constructor builds from a fresh ProposalDeeplink. equals, hashCode and
 * toString are written out by hand over the same fourteen properties, so a new constructor
 * property must be added to all three.
 */
package via.rider.model

import android.text.TextUtils

import com.fasterxml.jackson.annotation.JsonIgnore

import java.io.Serializable

import via.rider.frontend.entity.location.ViaLatLng

data class ProposalDeeplinkWrapper(
        var pickupAddress: String? = null,
        var pickupLoc: ViaLatLng? = null,
        var dropoffAddress: String? = null,
        var dropoffLoc: ViaLatLng? = null,
        val passengers: Int? = null,
        val currentLocation: Boolean? = null,
        val vendor: String? = null,
        val priceCents: Int? = null,
        val etaMinutes: Double? = null,
        val pickupGeocoded: Boolean? = null,
        val dropoffGeocoded: Boolean? = null,
        val prebookingRequestedTime: Long? = null,
        val prebookingRequestedType: String? = null,
        val subservice: String? = null
) : Serializable, Cloneable {
    /**
     * Arguments must follow the primary constructor's parameter order exactly, because
     * neighbouring parameters share types (the String addresses, the Boolean geocoded flags) and a
     * swap would still compile.
     */
    constructor(proposalDeeplink: ProposalDeeplink):
            this(
            proposalDeeplink.pickupAddress,
            proposalDeeplink.pickupLoc,
            proposalDeeplink.dropoffAddress,
            proposalDeeplink.dropoffLoc,
            proposalDeeplink.passengers,
            proposalDeeplink.isCurrentLocation,
            proposalDeeplink.vendor,
            proposalDeeplink.priceCents,
            proposalDeeplink.etaMinutes,
            proposalDeeplink.isPickupGeocoded,
            proposalDeeplink.isDropoffGeocoded,
            proposalDeeplink.prebookingRequestedTime,
            proposalDeeplink.prebookingRequestedType,
            proposalDeeplink.subservice
        )

    constructor() : this(ProposalDeeplink())

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ProposalDeeplinkWrapper

        if (pickupAddress != other.pickupAddress) return false
        if (pickupLoc != other.pickupLoc) return false
        if (dropoffAddress != other.dropoffAddress) return false
        if (dropoffLoc != other.dropoffLoc) return false
        if (passengers != other.passengers) return false
        if (currentLocation != other.currentLocation) return false
        if (vendor != other.vendor) return false
        if (priceCents != other.priceCents) return false
        if (etaMinutes != other.etaMinutes) return false
        if (pickupGeocoded != other.pickupGeocoded) return false
        if (dropoffGeocoded != other.dropoffGeocoded) return false
        if (prebookingRequestedTime != other.prebookingRequestedTime) return false
        if (prebookingRequestedType != other.prebookingRequestedType) return false
        if (subservice != other.subservice) return false

        return true
    }


    /**
     * Uses the 31-multiplier scheme over the same properties in the same order as equals, with
     * null counting as 0, so equal wrappers always hash alike.
     */
    override fun hashCode(): Int {
        var result = pickupAddress?.hashCode() ?: 0
        result = 31 * result + (pickupLoc?.hashCode() ?: 0)
        result = 31 * result + (dropoffAddress?.hashCode() ?: 0)
        result = 31 * result + (dropoffLoc?.hashCode() ?: 0)
        result = 31 * result + (passengers?.hashCode() ?: 0)
        result = 31 * result + (currentLocation?.hashCode() ?: 0)
        result = 31 * result + (vendor?.hashCode() ?: 0)
        result = 31 * result + (priceCents?.hashCode() ?: 0)
        result = 31 * result + (etaMinutes?.hashCode() ?: 0)
        result = 31 * result + (pickupGeocoded?.hashCode() ?: 0)
        result = 31 * result + (dropoffGeocoded?.hashCode() ?: 0)
        result = 31 * result + (prebookingRequestedTime?.hashCode() ?: 0)
        result = 31 * result + (prebookingRequestedType?.hashCode() ?: 0)
        result = 31 * result + (subservice?.hashCode() ?: 0)
        return result
    }
    override fun toString(): String {
        return "ProposalDeeplinkWrapper(pickupAddress=$pickupAddress, pickupLoc=$pickupLoc, dropoffAddress=$dropoffAddress, dropoffLoc=$dropoffLoc, passengers=$passengers, isCurrentLocation=$currentLocation, vendor=$vendor, priceCents=$priceCents, etaMinutes=$etaMinutes, isPickupGeocoded=$pickupGeocoded, isDropoffGeocoded=$dropoffGeocoded, prebookingRequestedTime=$prebookingRequestedTime, prebookingRequestedType=$prebookingRequestedType, subservice=$subservice)"
    }
    /**
     * Without this, Jackson would read isValid as a boolean property named valid and serialize it.
     * Pickup needs a non-empty address, a location or currentLocation true, and dropoff needs a
     * non-empty address or a location. TextUtils.isEmpty treats null and "" alike but not blank
     * text. For example, pickupAddress null, pickupLoc null, currentLocation true and
     * dropoffAddress "x" give true, while the same inputs with currentLocation null give false.
     */
    @JsonIgnore
    fun isValid() : Boolean {
        return (!TextUtils.isEmpty(pickupAddress) || pickupLoc != null || currentLocation == true)
                && (!TextUtils.isEmpty(dropoffAddress) || dropoffLoc != null)
    }

    /**
     * Object.clone copies field by field, so the clone shares the same ViaLatLng instances, while
     * reassigning a var property on one copy leaves the other unchanged.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }
}
