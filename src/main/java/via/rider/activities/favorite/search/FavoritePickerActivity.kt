/*
 * Lets the user pick a favorite location by moving a map under a fixed pin or by choosing a search
 * suggestion, then saves it. Camera moves animate the pin and lock the save button until the
 * camera settles. A timer keeps the map padding in step with the heights of the address view and
 * the save button. Search text goes to the view model, and its results flow back into the
 * suggestions adapter. On save, the address at the camera target is resolved, the favorite is
 * stored or edited, nearby history entries are deleted, and the activity finishes with the
 * favorite as its result.
 */
package via.rider.activities.favorite.search

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.annotation.IntRange
import androidx.core.graphics.Insets
import androidx.lifecycle.lifecycleScope
import androidx.activity.viewModels
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import hinwech.neumunster.R
import kotlinx.coroutines.launch
import via.analytics.events.EventType
import via.rider.LocationConstants
import via.rider.adapters.FavoritesSearchSuggestionsAdapter
import via.rider.analytics.legacy.LegacyAnalyticsEvent
import via.rider.components.LocationButtonView
import via.rider.components.SimpleTextWatcher
import via.rider.databinding.FavoritePickupLayoutBinding
import via.rider.eventbus.event.SuggestedAddressEvent
import via.rider.features.common.use_case.LifecycleTimer
import via.rider.features.service_area.model.ServiceArea
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint
import via.rider.infra.exception.ExceptionHandlerWrapper
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.ActivityUtil
import via.rider.infra.utils.ConnectivityUtils
import via.rider.infra.utils.KeyboardUtils
import via.rider.interfaces.AddressListener
import via.rider.interfaces.CameraMoveListener
import via.rider.interfaces.KeyBackListener
import via.rider.model.AddressEntity
import via.rider.model.AddressType
import via.rider.model.SerializableFavorite
import via.rider.model.SerializableSuggestion
import via.rider.model.SuggestionType
import via.rider.util.DialogUtils
import via.rider.util.PlaceDetailsUtils
import via.rider.util.ViewStateUtils
import via.rider.util.address.AddressResolveParams
import via.rider.util.address.finder.AddressFinder
import via.rider.util.address.finder.AddressRequest as AddressFinderRequest
import via.rider.util.address.finder.AddressResult as AddressFinderResult
import via.rider.util.address.finder.AddressInputProvider
import via.rider.util.address.finder.AddressFinderSettings as AddressResolvingStrategy

/**
 * The map base class drives the map callbacks overridden here, and this class handles clicks on
 * the address card and the save button.
 */
class FavoritePickerActivity : FavoritePickerBaseActivity(), View.OnClickListener {

    companion object {
        private val LOG = ViaLogger.getLogger(FavoritePickerActivity::class.java)
    }

    private lateinit var binding: FavoritePickupLayoutBinding
    /**
     * Each pin animator is kept so the opposite animation can cancel it before starting. A lift
     * and a drop then never fight over the pin's bottom margin.
     */
    private var pinLiftAnimator: AnimatorSet? = null
    private var pinDropAnimator: AnimatorSet? = null

    /**
     * Owns the search query and publishes search results, which observeSearchResults collects for
     * as long as the activity's lifecycle scope is active.
     */
    private val viewModel: FavoritePickerViewModel by viewModels()

    /**
     * Starts with an empty list. observeSearchResults fills it on each loaded result, and
     * showSearchMode attaches it to the address view.
     */
    private val suggestionsAdapter = FavoritesSearchSuggestionsAdapter(
        this,
        ArrayList(),
        AddressType.FAVORITE
    ) { serializableSuggestion ->
        handleSuggestionClick(serializableSuggestion)
    }

    /**
     * Built on first use, by either saving or resolving an address from the map, and then shared
     * by both paths.
     */
    private val addressFinder: AddressFinder by lazy { createAddressFinder() }

    private fun handleSuggestionClick(suggestion: SerializableSuggestion) {
        // Suggestions without coordinates are resolved through their place id first
        if (suggestion.serializableFavorite.latitude == 0.0 || suggestion.serializableFavorite.longitude == 0.0) {
            // Only suggestions that carry a place id can be fetched. The fetched suggestion comes
            // back through suggestionListener.
            if (!TextUtils.isEmpty(suggestion.placeId)) {
                LOG.debug("onSuggestionClicked, place_id = ${suggestion.placeId}")
                PlaceDetailsUtils.fetchPlaceDetails(this@FavoritePickerActivity, suggestion, suggestionListener)
            }
        } else {
            onSuggestionSelected(suggestion)
        }
    }

    /**
     * Place details may arrive off the main thread, so success is posted to the main thread before
     * it touches views. A failure is logged and shown as an error dialog.
     */
    private val suggestionListener = object : PlaceDetailsUtils.PlaceDetailsListener {
        override fun onSuccess(suggestion: SerializableSuggestion) {
            ActivityUtil.runOnMainThread { onSuggestionSelected(suggestion) }
        }

        override fun onFailure(throwable: Throwable) {
            ExceptionHandlerWrapper.getInstance().logException(throwable)
            DialogUtils.showError(
                this@FavoritePickerActivity,
                getString(R.string.address_suggestions_error)
            )
        }
    }

    /**
     * Every keystroke sends the whole current text to the view model as the new query.
     * afterTextChanged only toggles the clear button.
     */
    private val searchTextWatcher = object : SimpleTextWatcher() {
        override fun onTextChanged(
            s: CharSequence,
            start: Int,
            before: Int,
            count: Int
        ) {
            viewModel.onSearchQueryChanged(s.toString())
        }

        override fun afterTextChanged(editable: Editable) {
            updateClearButton(editable)
        }
    }

    // 2 = home, 1 = work, 0 = other
    private val favoriteType: Int by lazy {
        // Falls back to 2 when the caller passes no type.
        intent.getIntExtra("extra.favorite.address.type", 2)
    }

    /**
     * Read from the intent on every access rather than cached. It can be null, which onResultFound
     * treats as a plain add even in edit mode.
     */
    private val originalFavorite: SerializableFavorite?
        get() = intent.getSerializableExtra("extra.favorite") as SerializableFavorite?

    private val isStartedFromSuggestions: Boolean
        get() = intent.getBooleanExtra("extra.start.from.suggestions.bar", false)

    /**
     * An action extra of 0 means edit. A missing extra defaults to 1, which means add.
     */
    private val isEditAction: Boolean
        get() = intent.getIntExtra("extra.favorite.action", 1) == 0

    private val suggestionsList: View
        get() = binding.favoritesAddressView.addressSuggestionsList

    /**
     * The top inset pads only the toolbar container, while the bottom inset pads the whole root so
     * the save button stays above the system bar.
     */
    override fun applyWindowInsets(insets: Insets) {
        binding.favoritesToolbar.toolbarContainer.setPadding(0, insets.top, 0, 0)
        binding.root.setPadding(0, 0, 0, insets.bottom)
    }

    override fun getNavigationIconRes() = R.drawable.ic_close_black_24dp

    override fun getLayoutRes() = R.layout.favorite_pickup_layout

    override fun getToolbarId() = R.id.toolbar

    override fun getMapContainerId() = R.id.favorites_map

    override fun getEnterAnimation() = 0

    override fun getExitAnimation() = R.anim.finish_activity_slide_down

    override fun getCurrentLocationView(): LocationButtonView? = null

    /**
     * Camera listeners are registered in initMapContent instead.
     */
    override fun initMapListeners() {
    }

    /**
     * Gesture-driven moves disable the save button and both suggestion areas until the move ends.
     * Any move, gesture or not, starts the pin animation, and finishing or cancelling restores the
     * controls and recomputes whether the map is interactive.
     */
    override fun initMapContent() {
        LOG.debug("GEOCODER_CHECK, onMapReady")

        binding.favoritesAddressView.setFollowMapCenter(true, AddressType.FAVORITE)

        googleMapController.onRideEvent(object : CameraMoveListener {
            override fun onCameraMoveStarted(reason: Int) {
                LOG.debug("GEOCODER_CHECK, onCameraMoveStarted")
                dropPinMarker()
                if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                    binding.setFavoriteButton.isClickable = false
                    ViewStateUtils.disableSuggestions(binding.favoritesAddressView)
                    ViewStateUtils.disableSuggestions(binding.bottomContainer)
                }
            }

            override fun onCameraMoveFinished() {
                LOG.debug("GEOCODER_CHECK, onCameraMoveFinished")
                liftPinMarker()
                binding.setFavoriteButton.isClickable = true
                ViewStateUtils.enableSuggestions(binding.favoritesAddressView)
                ViewStateUtils.enableSuggestions(binding.bottomContainer)
                setMapInteractive(isMapControllerReady())
            }

            override fun onCameraMoveCanceled() {
                // A cancelled move is handled exactly like a finished one, so the controls are
                // never left disabled.
                onCameraMoveFinished()
            }
        })
    }

    override fun onMapUpdated() {
        super.onMapUpdated()
        // Service polygons are redrawn on each map update after the base class has done its own
        // update.
        googleMapController.refreshServicePolygons()
    }

    override fun onServiceAreaLoaded() {
        super.onServiceAreaLoaded()
        LOG.debug("GEOCODER_CHECK, onServiceAreaLoaded")
        // Interactivity is recomputed because the service area decides whether the current
        // position is in zone.
        setMapInteractive(isMapControllerReady())
    }

    override fun setServiceArea(serviceArea: ServiceArea) {
        // The service area can be delivered before the map controller exists. In that case it is
        // not applied.
        if (googleMapController != null) {
            LOG.debug("GEOCODER_CHECK, updateServiceArea")
            googleMapController.setServiceArea(serviceArea)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The location button is hidden before search opens. openSearch brings it back if
            // there is no connection.
            R.id.pu_do_card_view -> {
                hideFromLocationButton(false)
                openSearch()
            }

            // Saves the camera target, the map point under the pin, and only once the controller
            // reports ready; otherwise the tap does nothing.
            R.id.set_favorite_button -> {
                googleMapController?.let {
                    if (it.isReady()) {
                        saveFavoriteAtLocation(it.cameraTarget)
                    }
                }
            }
        }
    }

    private fun openSearch() {
        // With no connection, search is not opened, and dismissing the dialog shows the location
        // button again.
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showNoConnectionDialog(this) { _, _ ->
                hideFromLocationButton(true)
            }
        } else {
            LOG.info("Search pressed")

            LOG.debug("LOCATION_FLOW, Stop address clicked")
            showSearchMode()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Binds to the first child of the content container, which must already exist here. That
        // is why this has to follow super.onCreate.
        binding = FavoritePickupLayoutBinding.bind(
            (findViewById<ViewGroup>(
                android.R.id.content
            ))
                .getChildAt(0)
        )

        binding.setFavoriteButton.setOnClickListener(this)

        // The title and, in edit mode, the prefilled name and address both come from the intent
        // extras.
        binding.favoritesToolbar.toolbarTitle.setText(if (isEditAction) R.string.favorites_edit_title else R.string.favorites_add_title)

        binding.favoritesAddressView.setFavoritesType(favoriteType)
        binding.favoritesAddressView.setOnSearchFavoriteAddressClickListener(this)
        if (isEditAction) {
            binding.favoritesAddressView.setEditInfo(originalFavorite)
        }

        binding.favoritesToolbar.backButton.setOnClickListener { onBackPressed() }

        setupListeners()
        observeSearchResults()
    }

    /**
     * Removes every history entry lying strictly closer than the nearby radius to the saved
     * favorite. This runs only after a save succeeds.
     */
    private fun deleteNearbyHistory(favorite: SerializableFavorite?) {
        if (favorite != null) {
            val favoriteLocation = Location("")
            favoriteLocation.latitude = favorite.latitude
            favoriteLocation.longitude = favorite.longitude

            // Entries are deleted by their desc, so all history entries sharing that desc are
            // affected by the repository call.
            val addresses = addressHistoryRepository.getHistory()
            for (address in addresses) {
                val addressLocation = Location("")
                addressLocation.latitude = address.latitude
                addressLocation.longitude = address.longitude
                if (addressLocation.distanceTo(favoriteLocation) < LocationConstants.NEARBY_HISTORY_RADIUS) {
                    addressHistoryRepository.delete(address.desc)
                }
            }
        }
    }

    /**
     * Chooses the stored address text. If the address view is empty, the resolved default address
     * is used, or the marker placeholder if that is empty as well. If the view shows the
     * placeholder text itself, the stored address is blank. For example, an empty view plus a
     * resolved address gives that address, and a view holding the placeholder gives "".
     */
    private fun onResultFound(location: LatLng, favoriteAddress: AddressEntity) {
        var address = binding.favoritesAddressView.favoriteAddress
        val latitude = location.latitude
        val longitude = location.longitude
        if (address.isNullOrEmpty()) {
            address =
                if (favoriteAddress.defaultAddress.isNullOrEmpty()) getString(R.string.favorites_marker_location) else favoriteAddress.defaultAddress!!
        } else {
            if (address == getString(R.string.favorites_marker_location)) {
                address = ""
            }
        }

        val newFavorite = SerializableFavorite(
            latitude,
            longitude,
            address,
            favoriteType,
            binding.favoritesAddressView.favoriteName,
            favoriteAddress.fullAddress
        )

        val result = Intent()
        result.putExtra("result.favorite.extra", newFavorite)

        val original = originalFavorite
        // Editing needs both the edit action and an original favorite. The original is also
        // returned to the caller so it can be matched to the new favorite.
        val affectedRows = if (isEditAction && original != null) {
            result.putExtra("result.original.favorite.extra", original)
            favoritesAddressRepository.edit(original, newFavorite)
        } else {
            favoritesAddressRepository.add(newFavorite)
        }

        // Zero or fewer affected rows is treated as a duplicate. The dialog's action clears the
        // address, and no history is deleted, no result is set, and the activity stays open.
        if (affectedRows <= 0L) {
            DialogUtils.showErrorWithAction(this, getString(R.string.favorites_already_exists), existsDialogListener)
            return
        }
        deleteNearbyHistory(newFavorite)

        // Maps the type to an analytics label: 2 gives Home, 1 gives Work, and any other value,
        // such as 0 or 5, gives Other.
        val categoryAnalyticsString =
            if (favoriteType == 2)
                "Home"
            else if (favoriteType == 1)
                "Work"
            else
                "Other"

        val analyticsTracker = AnalyticsEntryPoint.get().analyticsTracker()
        analyticsTracker.trackEvent(
            LegacyAnalyticsEvent(
                "save_favorite",
                EventType.Other
            ) {
                mapOf(
                    "category" to categoryAnalyticsString,
                    "address" to favoriteAddress.fullAddress,
                    "from_suggestions_bar" to isStartedFromSuggestions.toString()
                )
            }
        )

        // The result is set only on a successful save. Leaving any other way returns the
        // platform's default cancelled result.
        setResult(RESULT_OK, result)

        finish()
    }

    private fun saveFavoriteAtLocation(location: LatLng) {
        // A favorite with no name is refused before any address lookup starts.
        if (TextUtils.isEmpty(binding.favoritesAddressView.favoriteName)) {
            DialogUtils.showErrorWithAction(this, getString(R.string.favorites_loc_not_selected), existsDialogListener)
            return
        }

        // An "other" favorite may not reuse the work or home names
        if (favoriteType == 0) {
            // Both name checks ignore case, so a name such as "WORK" is also rejected for an other
            // favorite.
            if (binding.favoritesAddressView.favoriteName.equals(
                    getString(R.string.favorites_work),
                    ignoreCase = true
                )
            ) {
                DialogUtils.showErrorWithAction(this, getString(R.string.favorites_already_exists), existsDialogListener)
                return
            }
            if (binding.favoritesAddressView.favoriteName.equals(
                    getString(R.string.favorites_home),
                    ignoreCase = true
                )
            ) {
                DialogUtils.showErrorWithAction(this, getString(R.string.favorites_already_exists), existsDialogListener)
                return
            }
        }

        // The address is resolved for the exact saved location. On error, the failure is only
        // logged, so nothing is saved and the user stays on the screen.
        addressFinder.findAddress(
            AddressFinderRequest(location, AddressType.FAVORITE),
            { result ->
                LOG.debug("AddressFinder result: $result")
                onResultFound(location, result.addressEntity)
            },
            {
                LOG.warning("AddressFinder Error", it)
            }
        )
    }

    private fun createAddressFinder(): AddressFinder {
        val addressResolvingStrategy = AddressResolvingStrategy(true)
        return AddressFinder(this, addressResolvingStrategy)
    }

    override fun onCameraChangeStarted() {
        LOG.debug("GEOCODER_CHECK, onCameraChangeStarted")
        // Locks the save button during a camera change. onCameraChangeFinished unlocks it after a
        // delay.
        binding.setFavoriteButton.isClickable = false
    }

    override fun setMapInteractive(interactive: Boolean) {
        super.setMapInteractive(interactive)
        // In zone requires both an interactive map and an enabled service area. The pin, its
        // shadow and the save button all follow this one flag, and the button text switches to the
        // out-of-zone message.
        val inZone = interactive && googleMapController.isServiceAreaEnabled
        binding.markerPin.isEnabled = inZone
        binding.markerPinShadow.isEnabled = inZone
        binding.setFavoriteButton.isEnabled = inZone
        binding.setFavoriteButton.setText(if (inZone) R.string.favorites_set_location else R.string.out_of_zone)
    }

    override fun onCameraChangeFinished() {
        LOG.debug("GEOCODER_CHECK, onCameraChangeFinished")
        // The button becomes clickable again only after the scheduled delay, not at the moment the
        // camera stops.
        ActivityUtil.scheduleOnMainThread({ binding.setFavoriteButton.isClickable = true }, 400L)
    }

    override fun setAddress(address: String) {
        LOG.debug("GEOCODER_CHECK, address = $address")
        binding.favoritesAddressView.setAddress(address)
    }

    /**
     * Polygon selection is passed as false, so this path always asks the address finder. The
     * resolved default address is then written into the address view.
     */
    override fun setAddressFromLocation(latLng: LatLng) {
        LOG.debug("GEOCODER_CHECK, setAddressByLocation: $latLng")
        resolveAddress(
            params = AddressResolveParams(
                latLng,
                AddressType.FAVORITE,
                false,
                AddressListener { defaultAddress ->
                    setAddressFromEntity(defaultAddress)
                }
            ),
            addressProvider = AddressInputProvider { addressType ->
                getAddressInputText(addressType)
            }
        )
    }

    /**
     * Calls the listener exactly once. Polygon selection answers at once with the text already in
     * the input; otherwise the finder's result is passed on, or an empty address on error.
     */
    private fun resolveAddress(
        params: AddressResolveParams,
        addressProvider: AddressInputProvider
    ) {
        val currentAddress = addressProvider.getAddressInput(params.addressType)
        val onAddressFoundCallback = params.onAddressFound

        if (params.isPolygonSelection) {
            LOG.warning("params.isPolygonSelection() == true. using current address: $currentAddress")
            onAddressFoundCallback.onAddressReceived(AddressEntity(currentAddress))
            return
        } else {
            LOG.debug("else params.isPolygonSelection() == false. requesting address")
            addressFinder.findAddress(
                AddressFinderRequest(params.location, params.addressType),
                { result: AddressFinderResult ->
                    onAddressResolved(
                        onAddressFoundCallback,
                        result
                    )
                },
                { throwable: Throwable? ->
                    onAddressResolveError(
                        onAddressFoundCallback,
                        throwable ?: IllegalStateException("Address not resolved")
                    )
                }
            )
        }
    }

    private fun onAddressResolveError(
        onAddressFoundCallback: AddressListener,
        throwable: Throwable
    ) {
        LOG.warning("AddressFinder Error", throwable)
        // An empty address entity is sent instead of nothing, so the caller still receives an
        // answer when lookup fails.
        onAddressFoundCallback.onAddressReceived(AddressEntity(""))
    }

    private fun onAddressResolved(
        onAddressFoundCallback: AddressListener,
        result: AddressFinderResult
    ) {
        LOG.debug("resolveAddress result: $result")
        onAddressFoundCallback.onAddressReceived(result.addressEntity)
    }

    /**
     * Used by every save error dialog, so acknowledging the error clears the address field.
     */
    private val existsDialogListener = DialogInterface.OnClickListener { _, _ ->
        onClearAddressClick()
    }

    private fun onClearAddressClick() {
        binding.favoritesAddressView.clearAddress()
    }

    private fun liftPinMarker() {
        // Any running drop is cancelled first. The lift then starts from the flying margin instead
        // of wherever the drop had stopped.
        pinDropAnimator?.cancel()

        val animatorSet = AnimatorSet()
        // Runs in sequence: flying margin to 0 over 250 ms with acceleration, then 0 to the
        // default margin over 70 ms with deceleration, for 320 ms in total.
        animatorSet.playSequentially(
            createPinAnimator(
                animStartValue = resources.getDimensionPixelSize(
                    R.dimen.marker_pin_bottom_flying_margin
                ),
                animEndValue = 0,
                animDuration = 250,
                animInterpolator = AccelerateInterpolator()
            ),
            createPinAnimator(
                animStartValue = 0,
                animEndValue = resources.getDimensionPixelSize(
                    R.dimen.marker_pin_bottom_default_margin
                ),
                animDuration = 70,
                animInterpolator = DecelerateInterpolator()
            )
        )
        animatorSet.start()

        pinLiftAnimator = animatorSet
    }

    private fun dropPinMarker() {
        // Cancels a running lift, then moves the pin's bottom margin from the default margin to
        // the flying margin over 300 ms.
        pinLiftAnimator?.cancel()

        val animatorSet = AnimatorSet()
        animatorSet.play(
            createPinAnimator(
                animStartValue = resources.getDimensionPixelSize(
                    R.dimen.marker_pin_bottom_default_margin
                ),
                animEndValue = resources.getDimensionPixelSize(
                    R.dimen.marker_pin_bottom_flying_margin
                ),
                animDuration = 300,
                animInterpolator = AccelerateInterpolator()
            )
        )
        animatorSet.start()

        pinDropAnimator = animatorSet
    }

    private fun createPinAnimator(
        @IntRange(from = 0) animStartValue: Int,
        @IntRange(from = 0) animEndValue: Int,
        @IntRange(from = 0) animDuration: Long,
        animInterpolator: TimeInterpolator
    ): Animator {
        // An integer animator, so onPinAnimationUpdate can cast each animated value to Int.
        val varAnimator = ValueAnimator.ofInt(animStartValue, animEndValue)
        varAnimator.duration = animDuration
        varAnimator.interpolator = animInterpolator
        varAnimator.addUpdateListener { animation ->
            onPinAnimationUpdate(animation)
        }
        return varAnimator
    }

    private fun onPinAnimationUpdate(animation: ValueAnimator) {
        // Reassigning the layout params makes the changed bottom margin take effect on the next
        // layout pass.
        val params = binding.markerPin.layoutParams as ViewGroup.MarginLayoutParams
        params.bottomMargin = animation.animatedValue as Int
        binding.markerPin.layoutParams = params
    }

    private fun updateMapPadding() {
        googleMapController?.let {
            // Measuring with UNSPECIFIED gives each view its natural height, whatever its parent
            // imposes.
            binding.favoritesAddressView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            binding.setFavoriteButton.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)

            // Top offset is the address view height plus a margin, and bottom offset is the button
            // height plus a margin. For example, a 120 px view and a 16 px margin give a top
            // offset of 136 px.
            val topOffset = binding.favoritesAddressView.measuredHeight +
                    resources.getDimensionPixelSize(R.dimen.margin_left_ab_style)

            val bottomOffset = binding.setFavoriteButton.measuredHeight +
                    resources.getDimensionPixelSize(R.dimen.bottom_button_margin)

            it.setMapPadding(topOffset, bottomOffset)

            val layoutParams = binding.markerContainer.layoutParams

            val params = layoutParams as ViewGroup.MarginLayoutParams
            // The marker container gets the same offsets as the map padding, so the pin centers in
            // the same visible region as the camera target.
            params.bottomMargin = bottomOffset
            params.topMargin = topOffset
            binding.markerContainer.layoutParams = params
        }
    }

    /** Heights of the address view and the save button when the map padding was last set. */
    private var lastPaddedViewHeights: Pair<Int, Int>? = null

    /**
     * The address view grows and shrinks with the address it shows: once a tick finds the laid-out
     * heights changed, the map padding (and with it the pin) follows, so the pin stays over the
     * camera target that gets saved.
     */
    private fun onTimerTick() {
        val heights = binding.favoritesAddressView.height to binding.setFavoriteButton.height
        // lastPaddedViewHeights starts as null and a pair never equals null, so the first tick
        // always updates the padding.
        if (heights != lastPaddedViewHeights) {
            lastPaddedViewHeights = heights
            updateMapPadding()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up button finishes without setting a result, the same as leaving without saving.
            android.R.id.home -> {
                finish()
                return true
            }

            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        super.onMapReady(googleMap)
        // Padding is applied once right away. After that, the lifecycle-bound timer reapplies it
        // whenever the view heights change.
        updateMapPadding()
        LifecycleTimer(lifecycle) { _ -> onTimerTick() }
    }

    /**
     * The close button and the back key inside the address field both leave search through
     * closeSearch.
     */
    fun setupListeners() {
        binding.favoritesToolbar.closeSearchButton.setOnClickListener {
            closeSearch()
        }

        binding.favoritesAddressView.setTextChangeListener(searchTextWatcher)

        binding.favoritesAddressView.setKeyBackListener(object : KeyBackListener {
            override fun handleBack() {
                closeSearch()
            }
        })
    }

    private fun observeSearchResults() {
        lifecycleScope.launch {
            // Each emission first shows the progress indicator. A loaded or failed result then
            // hides it, while Idle leaves it showing.
            viewModel.searchResults.collect { result ->
                binding.favoritesAddressView.setSearchAddressProgressVisibility(View.VISIBLE)

                when (result) {
                    SearchResultState.Idle -> {
                        binding.favoritesAddressView.setSearchAddressProgressVisibility(
                            View.VISIBLE
                        )
                    }

                    is SearchResultState.LoadedResults -> {
                        binding.favoritesAddressView.setSearchAddressProgressVisibility(
                            View.GONE
                        )

                        suggestionsAdapter.updateSuggestions(
                            result.results,
                            suggestionsList
                        )

                        // The no-results message depends on the adapter's item count after the
                        // update, not on the size of the raw result list.
                        binding.favoritesAddressView.setNoResultsVisible(
                            suggestionsAdapter.itemCount == 0
                        )
                    }

                    is SearchResultState.Error -> {
                        binding.favoritesAddressView.setSearchAddressProgressVisibility(
                            View.GONE
                        )

                        LOG.warning(
                            "Unable to retrieve suggestions",
                            result.throwable
                        )
                    }
                }
            }
        }
    }

    /**
     * Leaves search without picking a suggestion. The close button is hidden, the search view
     * animates away, and the action bar is restored when the animation ends or is cancelled.
     */
    fun closeSearch() {
        binding.favoritesToolbar.closeSearchButton.visibility = View.GONE

        binding.favoritesAddressView.hideSearch(
            AddressType.FAVORITE,
            object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    restoreActionBar()
                }

                override fun onAnimationCancel(animation: Animator) {
                    super.onAnimationCancel(animation)
                    restoreActionBar()
                }
            }
        )

        restoreActionBar()

        KeyboardUtils.hideKeyboard(
            this@FavoritePickerActivity,
            binding.favoritesAddressView.addressView
        )
    }

    /**
     * Reverses restoreActionBar: the close button shows, the up arrow and its icon are removed,
     * and the toolbar's right content inset is set to 0.
     */
    fun showSearchMode() {
        binding.favoritesToolbar.closeSearchButton.visibility = View.VISIBLE

        // Sets the address field's input type to the given flag value while search is open.
        binding.favoritesAddressView.setAddressInputType(32768)

        binding.favoritesAddressView.showSearch(AddressType.FAVORITE)

        binding.favoritesAddressView.setAddressSuggestionsAdapter(suggestionsAdapter)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        supportActionBar?.setHomeAsUpIndicator(null)
        toolbar?.setContentInsetsAbsolute(
            toolbar?.contentInsetLeft ?: 0,
            0
        )
    }

    /**
     * Brings back the up arrow with the navigation icon and the location button, and hides the
     * keyboard.
     */
    fun restoreActionBar() {
        KeyboardUtils.hideKeyboard(this@FavoritePickerActivity)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(getNavigationIconRes())
        hideFromLocationButton(true)
    }

    fun updateClearButton(text: Editable) {
        binding.favoritesAddressView.setClearAddressVisibility(if (text.isEmpty()) View.GONE else View.VISIBLE)
    }

    /**
     * A null or invalid event moves nothing, but the location button is still restored and the
     * keyboard hidden.
     */
    fun onSuggestedAddressEvent(event: SuggestedAddressEvent?) {
        if (event != null) {
            if (event.isValid) {
                val suggestedAddress = event.address
                if (!suggestedAddress.desc.isNullOrEmpty()) {
                    // Following the map center is switched off before the suggested address is
                    // written. showSuggestedAddress switches it back on once the camera move
                    // finishes.
                    binding.favoritesAddressView.setFollowMapCenter(false, AddressType.FAVORITE)
                    binding.favoritesAddressView.setAddress(suggestedAddress.desc)
                }
                moveToLocation(
                    LatLng(suggestedAddress.latitude, suggestedAddress.longitude),
                    null,
                    true,
                    17f
                ) {
                    showSuggestedAddress()
                }
            }
        }
        hideFromLocationButton(true)

        KeyboardUtils.hideKeyboard(
            this@FavoritePickerActivity,
            binding.favoritesAddressView.addressView
        )
    }

    /**
     * Runs after the camera reaches the suggestion. It repeats the end-of-camera-change steps,
     * resumes following the map center and recomputes interactivity.
     */
    private fun showSuggestedAddress() {
        onCameraChangeFinished()
        binding.favoritesAddressView.setFollowMapCenter(true, AddressType.FAVORITE)
        setMapInteractive(isMapControllerReady())
    }

    fun onSuggestionSelected(address: SerializableSuggestion) {
        LOG.info("Address selected")

        val addressObject = address.serializableFavorite
        // The event records the suggestion's type flags and the address text as it stood before
        // search is hidden.
        val event = SuggestedAddressEvent(
            addressObject,
            Integer.MIN_VALUE,
            address.suggestionType == SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT,
            address.suggestionType == SuggestionType.SUGGESTION_TYPE_PLACE_ELEMENT,
            true,
            binding.favoritesAddressView.getAddressText(AddressType.FAVORITE),
            false,
            address.suggestionType == SuggestionType.SUGGESTION_TYPE_AIRPORT_ELEMENT
        )

        binding.favoritesToolbar.closeSearchButton.visibility = View.GONE

        // The event is handled when the hide animation ends or is cancelled, so a selection is
        // never dropped.
        binding.favoritesAddressView.hideSearch(
            AddressType.FAVORITE,
            object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    onSuggestedAddressEvent(event)
                    restoreActionBar()
                }

                override fun onAnimationCancel(animation: Animator) {
                    super.onAnimationCancel(animation)
                    onSuggestedAddressEvent(event)
                    restoreActionBar()
                }
            }
        )
    }

    /**
     * The marker placeholder text is reported as null, so callers can tell a real address from the
     * placeholder.
     */
    override fun getAddress(): String? {
        return binding.favoritesAddressView.favoriteAddress.takeIf {
            resources.getString(R.string.favorites_marker_location) != it
        }
    }

    private fun setAddressFromEntity(defaultAddress: AddressEntity) {
        binding.favoritesAddressView.setAddress(defaultAddress.defaultAddress)
    }

    /**
     * The address type is ignored. Every type reads the same address input.
     */
    private fun getAddressInputText(addressType: AddressType): String {
        return binding.favoritesAddressView.addressInput
    }
}
