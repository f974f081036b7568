package via.rider.features.common.drawer

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.graphics.Insets
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import dagger.hilt.android.AndroidEntryPoint
import hinwech.neumunster.R
import javax.inject.Inject
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import via.rider.features.booking_flow.usecases.FocusOriginDestinationDuringBookingFlow
import via.rider.features.common.use_case.UpdateMapPaddingInteractor
import via.rider.features.ride_capping.ui.UpcomingRidesBanner
import via.rider.features.subservices.SubServiceSelectorButton.SubServiceSelectorButtonFactory
import via.rider.features.upcomingrides.entities.UpcomingRidesBannerVisible
import via.rider.features.upcomingrides.view_model.UpcomingRidesBannerViewModel
import via.rider.features.zoom_button.ui.ZoomButtonFactory
import via.rider.infra.logging.ViaLogger

/**
 * A custom view container that holds the drawer, the map buttons and the upcoming rides banner.
 *
 * ## Key Features
 *
 * ### Reactive Drawer Height Observation
 * Collects height changes from [drawer]'s [drawerHeightFlow][MainDrawerView.drawerHeightFlow] and:
 * - Positions zoom and subservice selector buttons above the drawer using a dynamic bottom margin
 * - Updates map padding to keep the drawer height (+ spacer) outside the camera viewport
 * - Notifies [drawerHeightCallback]
 */
@AndroidEntryPoint
class DrawerContainer
    /**
     * Generates the (Context) and (Context, AttributeSet) constructors, so the view can be created
     * from code or inflated from XML.
     */
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
    ) : Hilt_DrawerContainer(context, attrs, defStyleAttr) {
        fun setSystemBarsInset(systemBars: Insets) {
            // Pass system bar insets to drawer
            drawer.setSystemBarInsets(systemBars)
        }

        /**
         * Callback for drawer height changes.
         */
        var drawerHeightCallback: ((Int) -> Unit)? = null

    val logger = ViaLogger.getLogger(DrawerContainer::class.java)

    @Inject
    lateinit var updateMapPaddingInteractor: UpdateMapPaddingInteractor

    @Inject
    lateinit var focusOriginDestinationDuringBookingFlow: FocusOriginDestinationDuringBookingFlow

    private lateinit var drawer: MainDrawerView
    private lateinit var buttonLinearLayout: LinearLayout

    // getDimension returns pixels as a float; toInt truncates any fraction.
    private val spacerHeight = resources.getDimension(R.dimen.spacer_12).toInt() // Additional spacing

    private lateinit var upcomingRidesBanner: UpcomingRidesBanner

    // ViewModel for managing ride cap state
    // Use nullable type to handle cases where context is not a FragmentActivity
    private var upcomingRidesBannerViewModel: UpcomingRidesBannerViewModel? = null

    init {
        // The context must be a FragmentActivity to use ViewModel.
        if (context is FragmentActivity) {
            // Use Activity's ViewModel scope
            upcomingRidesBannerViewModel =
                ViewModelProvider(context).get(UpcomingRidesBannerViewModel::class)
        }
        // Layout must be built before both observers start, because they read the lateinit drawer,
        // buttons and banner and would throw if these were unset.
        setupLayout(context)
        observeDrawerHeightChanges(context)
        observeRideCappingVisibility()
    }

    /**
     * Creates the button layout containing zoom button and subservice selector button.
     * Both buttons are aligned to the end (right side).
     */
    private fun createButtonLayout(context: Context): LinearLayout {
        val zoomButton = ZoomButtonFactory.createZoomButton(context)
        val subserviceSelectorButton = SubServiceSelectorButtonFactory
            .createSubServiceSelectorButton(context, R.id.subserviceSelectorButton)

        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.END
            layoutParams =
                LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)

            addView(zoomButton)
            addView(subserviceSelectorButton)
        }
    }

    // Check if button 1 (zoom + subservice selector) can fit between drawer top and container top
    private fun canFitButtonLayout(drawerHeight: Int): Boolean {
        // height is this container's full height, so the check is whether drawer plus buttons fit
        // inside it. Example: container 1000, drawer 700, buttons 250 gives 950, which fits;
        // drawer 800 gives 1050, which does not.
        val availableSpaceAboveDrawer = height
        if (availableSpaceAboveDrawer > 0 && buttonLinearLayout.measuredHeight > 0) {
            return drawerHeight + buttonLinearLayout.measuredHeight <= availableSpaceAboveDrawer
        }
        // Before the first layout, height or measuredHeight is 0, so the buttons are positioned
        // anyway.
        return true // Default to visible if we can't measure
    }

    // Requires a FragmentActivity context; any other context throws ClassCastException here.
    private fun observeDrawerHeightChanges(context: Context) {
        (context as FragmentActivity).lifecycleScope.launch {
            logger.debug("Launching drawer container combine")

            drawer.drawerHeightFlow.collect { drawerHeight ->
                applyDrawerHeight(drawerHeight)
            }
        }
    }

    private fun observeRideCappingVisibility() {
        // Observe banner state changes and update visibility/animation
        // The context must be a FragmentActivity to use lifecycleScope.
        val activity = context as? FragmentActivity ?: return
        // combine emits only after both flows have produced a value. distinctUntilChanged means a
        // repeated banner state with the same visibility does not rerun the animation, though
        // padding changes still do.
        activity.lifecycleScope.launch {
            // With no ViewModel, nothing is collected and the banner never animates.
            upcomingRidesBannerViewModel?.let { viewModel ->
                combine(
                    viewModel.bannerState.map { bannerState -> bannerState is UpcomingRidesBannerVisible }.distinctUntilChanged(),
                    viewModel.padding,
                    ::Pair,
                ).collect { (isBannerShowing, currentPadding) ->
                    if (isBannerShowing) {
                        upcomingRidesBanner.slideBannerUp(
                            additionalMargin = spacerHeight,
                            buttonsLayout = buttonLinearLayout,
                            padding = currentPadding,
                        )
                    } else {
                        upcomingRidesBanner.animateBannerAndButtons(
                            buttonsLayout = buttonLinearLayout,
                            isUserInteraction = false,
                            upcomingRidesBannerViewModel = upcomingRidesBannerViewModel,
                        )
                    }
                }
            }
        }
    }

    // Returns the callback's result, which is null when no callback is set; the collector ignores
    // it.
    private fun applyDrawerHeight(drawerHeight: Int): Unit? {
        logger.debug("drawerHeight: $drawerHeight")

        // Position button 1 (zoom + subservice selector) above the drawer if it can fit
        if (canFitButtonLayout(drawerHeight)) {
            // Position button 1 above drawer with margin
            val params = buttonLinearLayout.layoutParams as ViewGroup.MarginLayoutParams
            // The layout is anchored with Gravity.BOTTOM, so a bottom margin equal to the drawer
            // height places the buttons directly on top of it. When they do not fit, the margin
            // keeps its last value.
            params.bottomMargin = drawerHeight
            buttonLinearLayout.requestLayout()
        }

        // Update the ViewModel's padding
        upcomingRidesBannerViewModel?.setPadding(drawerHeight)

        // Update map padding with the drawer height + spacer
        val totalBottomPadding = drawerHeight + spacerHeight
        // Example: a 600px drawer with a 36px spacer gives 636px of bottom map padding.
        logger.debug("Sending UpdateMapPaddingEvent with bottom padding: $totalBottomPadding")
        updateMapPaddingInteractor.updatePadding(totalBottomPadding) {
            focusOriginDestinationDuringBookingFlow.createCameraUpdate()
        }

        // Notify drawer height callback
        return drawerHeightCallback?.invoke(drawerHeight)
    }

    private fun setupLayout(context: Context) {
        // Create drawer
        drawer = MainDrawerView(context)

        // Create button layout (zoom + subservice selector)
        buttonLinearLayout = createButtonLayout(context)

        // Create upcoming rides banner
        upcomingRidesBanner = UpcomingRidesBanner.create(context, R.id.rideCappingBanner)

        // Add views to the FrameLayout in order from bottom to top
        addView(buttonLinearLayout) // Buttons at the bottom
        // FrameLayout draws later children on top, so the drawer overlays the banner, and the
        // banner overlays the buttons.
        addView(upcomingRidesBanner) // Banner in the middle (above buttons, below drawer)
        addView(drawer) // Drawer at the top
    }
}
