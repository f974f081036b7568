package via.rider.viewmodel.mapactivity

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.infra.logging.ViaLogger
import via.rider.model.AddressEntity
import via.rider.model.LocationSource
import via.rider.model.MapZoomLevel
import via.rider.model.SelectionOption
import via.rider.viewmodel.mapactivity.entities.LocationResolution
import via.rider.viewmodel.mapactivity.entities.UserLocationSelection

/**
 * Repository responsible for managing the state of a single user location choice.
 *
 * Keeping a single [UserLocationSelection] state ensures atomic updates - changing
 * location or address always happens in the same state transition. This prevents
 * intermediate inconsistent states (e.g., new LatLng with old Address).
 */
private class UserLocationSelectionRepository(private val repoName: String) {
    /**
     * One logger is shared by the origin and destination instances. Messages are told apart by the
     * repoName prefix.
     */
    companion object {
        // initialize centralized logger
        private val LOGGER = ViaLogger.getLogger(UserLocationSelectionRepository::class.java)
    }

    // --- Internal State ---
    private val selectionState: MutableStateFlow<UserLocationSelection?> = MutableStateFlow(null)

    // --- Public Flows ---
    private val selectionFlow: StateFlow<UserLocationSelection?> = selectionState.asStateFlow()
    /**
     * The StateFlow only emits when the whole selection changes. distinctUntilChanged stops
     * address or resolution updates from re-emitting the same latLng here, and likewise for the
     * address flow below.
     */
    private val locationFlow: Flow<ViaLatLng?> =
        selectionState.map { it?.latLng }.distinctUntilChanged()
    private val addressFlow: Flow<AddressEntity?> =
        selectionState.map { it?.address }.distinctUntilChanged()


    // helper functions to reduce log verbosity across the class
    private fun logInfo(msg: String) = LOGGER.info("[$repoName] $msg")
    private fun logWarning(msg: String) = LOGGER.warning("[$repoName] $msg")


    /**
     * Marks the current location as approved by the user.
     *
     * It updates the repository state to reflect that the location no longer
     * needs approval.
     *
     * The operation is guarded by a compareAndSet loop to ensure thread-safe
     * updates to the underlying state. If the location being approved does not
     * match the current selected latLng, the update is aborted.
     */
    fun approveLocation(latLng: ViaLatLng?) {
        while (true) {
            val oldSelection = selectionState.value
            val newSelection: UserLocationSelection? =
                if (oldSelection?.latLng != latLng) {
                    logWarning("abort location approval. location changed")
                    oldSelection
                } else {
                    // Only the approval flag changes. Address, source and resolution are kept from
                    // the current selection.
                    oldSelection?.copy( isLocationPendingApproval = false )?.let {
                        logInfo("location approved")
                        it
                    }
                }

            // MutableStateFlow.compareAndSet compares with equals. When the location did not
            // match, the old value is written back, so the loop ends with no change and no
            // emission. A null latLng with no selection also writes null back, and nothing is
            // logged.
            if (selectionState.compareAndSet(oldSelection, newSelection)) { break }
        }
    }

    /** Returns the current selection snapshot or null if no selection has been made. */
    fun getSelection(): UserLocationSelection? = selectionState.value
    /**
     * Returns a reactive flow of the current address selection.
     * Emits null if no address is selected or if the location is reset.
     */
    fun getAddressFlow(): Flow<AddressEntity?> = addressFlow
    /**
     * Returns a reactive flow of the current LatLng.
     * Emits null if the selection is cleared or invalid.
     */
    fun getLocationFlow(): Flow<ViaLatLng?> = locationFlow
    /**
     * Returns a [StateFlow] containing the full [UserLocationSelection].
     * Useful when an observer needs more than just LatLng or AddressEntity.
     */
    fun getSelectionFlow(): StateFlow<UserLocationSelection?> = selectionFlow

    /**
     * Atomically replaces the entire selection state.
     * Emits this object to all active collectors of [getSelectionFlow].
     */
    fun resetSelection(selection: UserLocationSelection?) {
        logInfo( "reset location selection - $selection")
        // This is a plain write with no duplicate or validity check. A compareAndSet loop running
        // concurrently in another method fails once and retries against this value. Setting a
        // value equal to the current one does not emit.
        selectionState.value = selection
    }

    /**
     * Updates the [UserLocationSelection.locationResolution] for the given [latLng].
     *
     * Applies a compare-and-set update to prevent concurrent modifications.
     */
    fun setLocationResolution(latLng: ViaLatLng, locationResolution: LocationResolution) {
        // Only update if the given latLng matches the stored location
        if (getSelection()?.latLng == latLng) {
            logInfo( "set location resolution: $locationResolution, location: $latLng")

            // Retry until state transitions atomically
            while (true) {
                val oldSelection = selectionState.value
                // If the selection was cleared after the latLng check, copy yields null, and null
                // is written back unchanged.
                val newSelection = oldSelection?.copy(locationResolution = locationResolution)

                // The latLng match is checked once before this loop, not on each retry.
                if (selectionState.compareAndSet(oldSelection, newSelection)) { break }
            }
        } else { logWarning( "ignore location resolution set. location was changed: $latLng") }
    }


    /**
     * Updates the address portion of the current selection only if the provided [addressLatLng]
     * matches the currently stored [UserLocationSelection.latLng].
     *
     * Optionally updates the [locationResolution] if a non-null value is provided.
     *
     * Uses a compare-and-set (CAS) loop to safely apply the update in a thread-safe manner.
     */
    fun setUserSelectionAddress(
        address: AddressEntity,
        addressLatLng: ViaLatLng,
        locationType: LocationSource,
        locationResolution: LocationResolution?
    ) {

        // Only update if the given latLng matches the stored location
        if (getSelection()?.latLng == addressLatLng) {
            logInfo( "set user selection address: $address")
            // Perform atomic update using CAS
            while (true) {
                val oldSelection = selectionState.value
                val newSelection = oldSelection?.copy(
                    address = address,
                    locationType = locationType,
                    locationResolution = locationResolution ?: oldSelection.locationResolution
                )
                // A failed compareAndSet rebuilds the copy from the newer value, so fields changed
                // concurrently are not lost.
                if (selectionState.compareAndSet(oldSelection, newSelection)) {break}
            }
        } else { logWarning( "ignore set user address for  $addressLatLng. invalid latLng") }
    }


    /**
     * Updates or clears the current user location selection.
     *
     * The update is aborted if [location] equals the currently stored LatLng. A null or
     * invalid [location] clears the selection. The update is performed atomically using
     * a compare-and-set loop.
     *
     * @param location The user's selected latitude/longitude coordinates.
     * @param source The source of the location selection.
     * @param isLocationRequireApproval A flag indicating whether the location needs user confirmation.
     * @param locationType The type of the selected location.
     * @param address The address of the selected location.
     * @param locationResolution The resolution of the selected location.
     */
    fun setUserLocationSelection(
        location: ViaLatLng?,
        source: SelectionOption,
        isLocationRequireApproval: Boolean,
        locationType: LocationSource?,
        address: AddressEntity?,
        locationResolution: LocationResolution?
    ) {
        // Retry until state transitions atomically
        while (true) {

            val oldSelection = selectionState.value
            val newSelection: UserLocationSelection? =
                if (oldSelection?.latLng == location) {
                    logWarning("abort set user location selection. duplicate location $location")
                    oldSelection
                } else {
                    // A null location, or one failing isValid(), clears the whole selection
                    // instead of keeping the old one.
                    if ( location?.isValid() == true) {
                        UserLocationSelection(
                            latLng = location,
                            address = address,
                            source = source,
                            locationType = locationType,
                            isLocationPendingApproval = isLocationRequireApproval,
                            locationResolution = locationResolution
                        )
                    } else { null }.also {
                        // This log, like the warnings in the other loops, is written again on
                        // every retry after a failed compareAndSet.
                        logInfo("set user location selection: $it")
                    }
                }

            // A retry rebuilds newSelection from the fresh value. The duplicate check is therefore
            // repeated against whatever another thread wrote.
            if (selectionState.compareAndSet(oldSelection, newSelection)) {  break  }
        }
    }
}

/**
 * Repository that manages both origin and destination committed selections.
 *
 * This single repository enforces atomic consistency between address and LatLng
 * for each branch (origin/destination). Any updates to either values are written
 * together as one immutable [UserLocationSelection] object.
 *
 * High-level goals:
 * - Guarantee state consistency across address and LatLng.
 * - Expose both full committed selection and individual fields (LatLng/Address).
 */
class OriginDestinationSelectionRepository: OriginDestinationUserSelectionRepository {

    //<editor-fold desc="Private repositories">
    /** Internal atomic storage for origin-related committed state. */
    private val originRepository = UserLocationSelectionRepository("origin")
    /** Internal atomic storage for destination-related committed state. */
    private val destinationRepository = UserLocationSelectionRepository("destination")
    //</editor-fold>

    //<editor-fold desc="Public Flows">
    /** Emits the full committed [UserLocationSelection] for destination. */
    override fun getDestinationSelectionFlow(): StateFlow<UserLocationSelection?> = destinationRepository.getSelectionFlow()
    /** Emits only the destination [ViaLatLng]. */
    override fun getDestinationLocationFlow(): Flow<ViaLatLng?> = destinationRepository.getLocationFlow()
    /** Returns the current destination selection. */
    override fun getDestinationSelection(): UserLocationSelection? = destinationRepository.getSelection()
    /** Emits only the destination [AddressEntity]. */
    override fun getDestinationAddressFlow(): Flow<AddressEntity?> = destinationRepository.getAddressFlow()
    /** Emits the full committed [UserLocationSelection] for origin. */
    override fun getOriginSelectionFlow(): StateFlow<UserLocationSelection?> = originRepository.getSelectionFlow()
    /** Emits only the origin [ViaLatLng]. */
    override fun getOriginLocationFlow(): Flow<ViaLatLng?> = originRepository.getLocationFlow()
    /** Returns the current origin selection. */
    override fun getOriginSelection(): UserLocationSelection? = originRepository.getSelection()
    /** Emits only the origin [AddressEntity]. */
    override fun getOriginAddressFlow(): Flow<AddressEntity?> = originRepository.getAddressFlow()
    //</editor-fold>

    //<editor-fold desc="Approve location">
    /**
     * Approves the destination LatLng of the currently selected location by updating its state.
     */
    fun approveDestinationLocation(latLng: ViaLatLng?) { destinationRepository.approveLocation(latLng) }
    /**
     * Approves the origin LatLng
     */
    fun approveOriginLocation(latLng: ViaLatLng?) { originRepository.approveLocation(latLng) }

    /**
     * Sets the origin to a known location shown at the given zoom, then approves it unless
     * approval is still required.
     */
    fun approveOriginLocation(
        latLng: ViaLatLng?,
        zoomLevel: MapZoomLevel,
        isLocationRequireApproval: Boolean,
        locationType: LocationSource?
    ) {
        setOriginLocation(latLng, zoomLevel.toSelectionOption(), isLocationRequireApproval, locationType)
        if (!isLocationRequireApproval) originRepository.approveLocation(latLng)
    }

    /**
     * Sets the destination to a known location shown at the given zoom, then approves it unless
     * approval is still required.
     */
    fun approveDestinationLocation(
        latLng: ViaLatLng?,
        zoomLevel: MapZoomLevel,
        isLocationRequireApproval: Boolean,
        locationType: LocationSource?
    ) {
        setDestinationLocation(latLng, zoomLevel.toSelectionOption(), isLocationRequireApproval, locationType)
        if (!isLocationRequireApproval) destinationRepository.approveLocation(latLng)
    }

    private fun MapZoomLevel.toSelectionOption(): SelectionOption = when (this) {
        MapZoomLevel.Default -> SelectionOption.DefaultMapZoomLevel
    }
    //</editor-fold>

    //<editor-fold desc="Reset selections">
    /** Resets the committed destination selection (clears address and LatLng). */
    fun clearDestinationSelection() { setDestinationSelection(null) }
    /** Resets the committed origin selection (clears address and LatLng). */
    fun clearOriginSelection() { setOriginSelection(null) }
    /** Clears both origin and destination committed selections. */
    fun clearSelections() { clearOriginSelection(); clearDestinationSelection() }
    //</editor-fold>

    //<editor-fold desc="Update selection state">
    /** Sets the full committed selection for destination. */
    fun setDestinationSelection(selection: UserLocationSelection?) { destinationRepository.resetSelection(selection) }

    /** Sets the full committed selection for origin. */
    fun setOriginSelection(selection: UserLocationSelection?) { originRepository.resetSelection(selection) }
    //</editor-fold>

    //<editor-fold desc="Address selection">
    /** Sets destination address and updates the stored address entity atomically. */
    fun setDestinationAddress(
        address: AddressEntity,
        addressLatLng: ViaLatLng,
        locationType: LocationSource,
        locationResolution: LocationResolution? = null
    ) {
        // With the default null resolution, the destination keeps its current resolution. The
        // address is dropped if addressLatLng no longer matches the stored latLng.
        destinationRepository.setUserSelectionAddress(address, addressLatLng, locationType, locationResolution)
    }
    /**
     * Updates the [UserLocationSelection.locationResolution] for the given [latLng].
     *
     * Applies a compare-and-set update to prevent concurrent modifications.
     */
    fun setDestinationResolution(latLng: ViaLatLng, locationResolution: LocationResolution ) {
        // Ignored unless latLng equals the stored destination latLng.
        destinationRepository.setLocationResolution(latLng, locationResolution)
    }

    /** Sets origin address and updates the stored address entity atomically. */
    fun setOriginAddress(
        address: AddressEntity,
        addressLatLng: ViaLatLng,
        locationType: LocationSource,
        locationResolution: LocationResolution? = null
    ) {
        // With the default null resolution, the origin keeps its current resolution. The address
        // is dropped if addressLatLng no longer matches the stored latLng.
        originRepository.setUserSelectionAddress(address, addressLatLng, locationType, locationResolution)
    }
    /**
     * Updates the [UserLocationSelection.locationResolution] for the given [latLng].
     *
     * Applies a compare-and-set update to prevent concurrent modifications.
     */
    fun setOriginResolution(latLng: ViaLatLng, locationResolution: LocationResolution) {
        // Ignored unless latLng equals the stored origin latLng.
        originRepository.setLocationResolution(latLng, locationResolution)
    }
    //</editor-fold>

    //<editor-fold desc="Location selection">
    /**
     * Sets the destination LatLng and updates the committed selection atomically.
     *
     * If the provided value is null, clears the destination selection.
     */
    fun setDestinationLocation(
        destination: ViaLatLng?,
        source: SelectionOption = SelectionOption.DefaultMapZoomLevel,
        isLocationRequireApproval: Boolean = false,
        locationType: LocationSource? = null,
        address: AddressEntity? = null,
        locationResolution: LocationResolution? = null,
    ) {
        // Passing the destination currently stored is a no-op, even when the other arguments
        // differ. A null destination clears the selection.
        destinationRepository.setUserLocationSelection(
            location = destination,
            source = source,
            isLocationRequireApproval = isLocationRequireApproval,
            locationType = locationType,
            address = address,
            locationResolution = locationResolution
        )
    }

    /** Sets the origin LatLng and updates the committed selection atomically. */
    fun setOriginLocation(
        origin: ViaLatLng?,
        source: SelectionOption,
        isLocationRequireApproval: Boolean = false,
        locationType: LocationSource? = null,
        address: AddressEntity? = null,
        locationResolution: LocationResolution? = null
    ) {
        // The origin has no default source, unlike the destination. Every caller must state how
        // the origin was chosen.
        originRepository.setUserLocationSelection(
            location = origin,
            source = source,
            isLocationRequireApproval = isLocationRequireApproval,
            locationType = locationType,
            address = address,
            locationResolution = locationResolution
        )
    }
    //</editor-fold>


    /**
     * Starts a new selection at newLatLng: it becomes the origin, and the destination is kept.
     */
    fun setSelection(
        newLatLng: ViaLatLng?,
        source: SelectionOption,
        locationSource: LocationSource? = null,
    ) {
        setOriginLocation(newLatLng, source, locationType = locationSource)
    }

    //<editor-fold desc="Swap">
    /**
     * Swaps origin and destination states.
     *
     * - Captures the full selection of each side before changing anything.
     * - Clears both sides if either one is empty.
     * - Applies the captured origin to destination and vice versa.
     */
    fun swapSelections() {
        // store original to apply at end
        val oldOrigin = getOriginSelection()
        // Both sides are read before anything is reset. The second reset therefore still gets the
        // pre-swap value of the side the first reset overwrote.
        val oldDestination = getDestinationSelection()

        // if either empty, clear both
        if (getOriginSelection() == null || getDestinationSelection() == null) {
            // Each side emits null here before the swapped values are written. Collectors of the
            // selection flows may observe this cleared state, although StateFlow conflation can
            // skip it.
            clearSelections()
        }

        // The captured values are applied even after the clear above. When one side was empty,
        // that side's null moves to the other side, and the non-empty selection moves across. The
        // two resets are separate writes, so a reader in between can see both sides holding the
        // old destination.
        originRepository.resetSelection(oldDestination)
        destinationRepository.resetSelection(oldOrigin)
    }
    //</editor-fold>
}
