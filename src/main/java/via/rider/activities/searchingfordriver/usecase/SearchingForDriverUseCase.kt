package via.rider.activities.searchingfordriver.usecase

import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import via.rider.features.accept_proposals.models.AcceptProposalModel
import via.rider.repository.RideInfoRepository

/** Where the map looks while the rider waits for a driver: the pickup of the ride being booked. */
class SearchingForDriverUseCase(private val rideInfoRepository: RideInfoRepository) {

    /**
     * A camera move onto the pickup of the accepted proposal, or of the stored ride info when there is no
     * proposal; null when neither has a pickup location.
     */
    fun getPickupCameraUpdate(acceptProposalModel: AcceptProposalModel?): CameraUpdate? {
        val pickup = acceptProposalModel?.selectedProposal?.proposal?.rideInfo?.pickup?.location?.getLatLng()
            ?: rideInfoRepository.getRideInfo()?.pickup?.location?.getLatLng()
        return pickup?.let { CameraUpdateFactory.newLatLngZoom(it.googleStyleLatLng, PICKUP_ZOOM) }
    }

    private companion object {
        const val PICKUP_ZOOM = 16f
    }
}
