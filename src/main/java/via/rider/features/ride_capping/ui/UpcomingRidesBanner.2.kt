package via.rider.features.ride_capping.ui

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.unit.Dp
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.hilt.navigation.compose.hiltViewModel

import com.pelvevan.design_system.AppTheme

import via.rider.features.upcomingrides.entities.UpcomingRidesBannerVisible
import via.rider.features.upcomingrides.entities.UpcomingRidesBannerState
import via.rider.features.upcomingrides.view_model.UpcomingRidesBannerViewModel
import via.rider.features.upcomingrides.view_model.UpcomingRidesBannerCallbacks

class UpcomingRidesBanner(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AbstractComposeView(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Shared by every banner instance, so the last banner to compose sets it. It stays 0 until
         * some banner's Content has run.
         */
        private var totalBannerHeight: Float = 0f

        private val bannerHeight: Dp
            @Composable get() = AppTheme.dimensions.bannerHeight

        private val verticalPadding: Dp
            @Composable get() = AppTheme.dimensions.verticalPadding

        /**
         * Creates a banner with the given id, laid out full-width at the bottom end of a [FrameLayout].
         */
        @JvmStatic
        fun create(context: Context, buttonId: Int): UpcomingRidesBanner {
            val banner = UpcomingRidesBanner(context)
            banner.id = buttonId
            banner.layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM or Gravity.END
            )
            return banner
        }

        /**
         * Returns 0 if no banner has composed yet.
         */
        fun getBannerTotalHeight(): Float = totalBannerHeight
    }

    @Composable
    override fun Content() {
        // The composition is disposed when the view leaves the window, so remembered values and
        // collected state start over on reattach.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)

        val density = LocalDensity.current
        val height = bannerHeight
        val padding = verticalPadding

        // Banner height plus its vertical padding on both sides, in pixels
        totalBannerHeight = remember {
            with(density) {
                // Computed once per composition. For example, a 56dp height and 8dp padding at
                // density 2 give 112 + 2 × 16 = 144px.
                height.toPx() + (padding.toPx() * 2)
            }
        }

        val upcomingRidesBannerViewModel: UpcomingRidesBannerViewModel = hiltViewModel<UpcomingRidesBannerViewModel>()

        val uiState: UpcomingRidesBannerState by upcomingRidesBannerViewModel.bannerState.collectAsState()
        val isPositioned = remember { mutableStateOf(false) }

        when (uiState) {
            is UpcomingRidesBannerVisible -> {
                val padding by upcomingRidesBannerViewModel.padding.collectAsState()
                // The list shows only while padding is positive; zero or negative padding keeps it
                // out of the composition.
                val hasPaddingOffset by remember(uiState, padding) {
                    derivedStateOf { padding > 0f }
                }

                if (hasPaddingOffset) {
                    HorizontalBannerList(
                        modifier = Modifier.onGloballyPositioned { isPositioned.value = true },
                        uiState = uiState as UpcomingRidesBannerVisible,
                        upcomingRidesBannerViewModel = upcomingRidesBannerViewModel,
                    )
                }
            }

            else -> {
                // Any state other than visible asks for a refresh, and this runs again on every
                // recomposition that lands in this branch.
                upcomingRidesBannerViewModel.refreshRideCapping()
            }
        }
    }

    /**
     * Slides the banner up by [padding] plus [additionalMargin], fades it in, and moves the
     * buttons layout up by the banner's height. The animations run on the next main-thread
     * pass, after the requested layout.
     */
    fun slideBannerUp(additionalMargin: Int, buttonsLayout: View, padding: Float) {

        requestLayout()

        // Posting lets the requested layout happen first, so height is more likely to be measured.
        Handler(Looper.getMainLooper()).post {
            // For example, padding 24f and margin 16 slide the banner up by 40px (negative
            // translationY).
            val slidePx: Float = padding + additionalMargin
            // A height of 0 means the view is not measured yet, so the computed total is used
            // instead. That total can also be 0 before the first composition.
            val targetBannerHeight = if (height != 0) height.toFloat() else totalBannerHeight

            listOf(
                BannerAnimations.translateSpring(this, -slidePx),
                BannerAnimations.propertySpring(this, 1f, DynamicAnimation.ALPHA),
                BannerAnimations.translateSpring(buttonsLayout, -targetBannerHeight),
            ).replaceAnimations()
        }
    }

    /**
     * Runs the hiding animations for the banner and the buttons layout. When triggered by the
     * user, the ride capping info is shown once the banner's animation ends.
     */
    fun animateBannerAndButtons(
        buttonsLayout: View, isUserInteraction: Boolean, upcomingRidesBannerViewModel: UpcomingRidesBannerViewModel?
    ) {
        listOf(
            BannerAnimations.resetSpring(this).addEndListener { _, _, _, _ ->
                if (isUserInteraction) upcomingRidesBannerViewModel?.showRideCappingInfo()
            },
            BannerAnimations.configuredPropertySpring(this, DynamicAnimation.ALPHA, BannerAnimations.hiddenAlpha(), 1000f),
            BannerAnimations.resetSpring(buttonsLayout),
        ).replaceAnimations()
    }

    // Cancels the running animations and starts these in their place
    private fun List<SpringAnimation>.replaceAnimations() {
        // Cancelling first stops two springs from driving the same property. SpringAnimation must
        // start on the main thread, so callers of animateBannerAndButtons need to be on it.
        activeAnimations.forEach { it.cancel() }
        forEach { it.start() }
        // This list is kept so the next call can cancel it.
        activeAnimations = this
    }

    private var activeAnimations: List<SpringAnimation> = emptyList()

    @Composable
    private fun HorizontalBannerList(
        modifier: Modifier = Modifier,
        uiState: UpcomingRidesBannerVisible,
        upcomingRidesBannerViewModel: UpcomingRidesBannerCallbacks
    ) {
        // The getter reads AppTheme, so it is only usable inside a composition.
        val height: Dp = bannerHeight
        HorizontalBannerListContent(
            modifier,
            uiState,
            height,
            upcomingRidesBannerViewModel
        )
    }
}
