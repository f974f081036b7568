/*
 * Shows a map pin whose inner pin view lifts off and lands as the view model's pin state changes,
 * and whose own top and bottom margins follow dimension updates. setViewModel starts one
 * collection of the state flow in the view tree's lifecycle scope. That collection sends lifted
 * states to animateLiftoff and all other states to animateLand, and each of these cancels the
 * other direction's animator before starting its own. Those animators move the inner pin view's
 * bottom margin, while applyDimensions sets or animates the margins of this view itself, whose
 * layout params must be RelativeLayout.LayoutParams.
 */
package via.rider.components.components

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.RelativeLayout
import androidx.annotation.IntRange
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.maps.GoogleMap
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import hinwech.neumunster.R
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import via.rider.databinding.FloatingPinBindingBase
import via.rider.infra.logging.ViaLogger
import via.rider.util.findFragmentActivityFromView
import via.rider.viewmodel.FloatingPinViewModel
import via.smvvm.DataBindingView
import via.smvvm.dimensions.DimensionType
import via.smvvm.dimensions.ViewDimension

class FloatingPinView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : DataBindingView<FloatingPinBindingBase, FloatingPinViewModel>(
    context,
    attrs,
    defStyleAttr
) {

    /**
     * Fallback for currentMarkerBottomMargin when the pin view's layout params carry no margins.
     */
    private val defaultBottomMargin =
        context.resources.getDimensionPixelSize(R.dimen.marker_pin_bottom_default_margin)
    /**
     * Kept so that landing can cancel a running liftoff and the other way round, since both write
     * the same pin view margin.
     */
    private var liftoffAnimator: AnimatorSet? = null
    private var landingAnimator: AnimatorSet? = null
    override fun getLayoutResourceId(): Int {
        return R.layout.layout_floating_pin_view
    }

    override fun setViewModel(viewModel: FloatingPinViewModel?) {
        super.setViewModel(viewModel)
        // A null view model is still passed to super, but no collection is started.
        viewModel ?: return
        observeFloatingPinState(viewModel)
    }

    override fun bindViewModel(customViewModel: MutableLiveData<FloatingPinViewModel>?) {
        binding.viewModel = customViewModel
        // The lifecycle owner is the fragment activity found from this view, so data binding
        // updates follow that activity's lifecycle.
        binding.lifecycleOwner = this.findFragmentActivityFromView()
    }


    // Guards against starting a second collection of the pin state
    private var observingFloatingPinState = false

    private fun observeFloatingPinState(viewModel: FloatingPinViewModel) {
        if(!observingFloatingPinState) {
            // Without a view tree lifecycle owner nothing is collected and the flag stays false,
            // so a later setViewModel call can try again.
            val lifecycleOwner = findViewTreeLifecycleOwner() ?: return
            lifecycleOwner.lifecycleScope.launch {
                observingFloatingPinState = true
                // distinctUntilChanged drops equal repeated states, so a repeated state does not
                // restart the same animation; null states are skipped below.
                viewModel.getPinStateFlow().distinctUntilChanged()
                    .collect {
                        it ?: return@collect

                        if (it.isPinLifted) {
                            animateLiftoff()
                        } else {
                            animateLand()
                        }
                    }
            }
        }
    }

    private fun setTopAndBottomMargins(
        @IntRange(from = 0) top: Int,
        @IntRange(from = 0) bottom: Int
    ) {
        // Left and right margins are reset to 0, and the params are changed in place, so
        // requestLayout is needed for the change to take effect.
        floatingPinLayoutParams.setMargins(0, top, 0, bottom)
        requestLayout()
    }

    /**
     * Read only for the debug logs in the two pin animations.
     */
    private val currentMarkerBottomMargin: Int
        get() = (binding.pinView.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin
            ?: defaultBottomMargin

    private val floatingPinLayoutParams
        get() = layoutParams as RelativeLayout.LayoutParams

    private fun animateLand() {
        LOGGER.debug("animateLand: currentMarkerBottomMargin = $currentMarkerBottomMargin")

        liftoffAnimator?.cancel()

        // Drops the pin from the flying margin to 0 in 250 ms, then raises it to the default
        // margin in 70 ms, which gives a short bounce; it starts from the flying margin even if a
        // liftoff was cancelled part way.
        landingAnimator = AnimatorSet().also { animatorSet ->
            animatorSet.playSequentially(
                createMarginAnimator(
                    resources.getDimensionPixelSize(R.dimen.marker_pin_bottom_flying_margin),
                    0,
                    250,
                    AccelerateInterpolator(),
                ),
                createMarginAnimator(
                    0,
                    resources.getDimensionPixelSize(R.dimen.marker_pin_bottom_default_margin),
                    70,
                    DecelerateInterpolator(),
                )
            )

            animatorSet.start()
        }
    }

    private fun animateLiftoff() {
        LOGGER.debug("animateLiftoff: currentMarkerBottomMargin = $currentMarkerBottomMargin")

        landingAnimator?.cancel()

        // Raises the pin from the default margin to the flying margin over 300 ms with
        // acceleration.
        liftoffAnimator = AnimatorSet().also { animatorSet ->
            animatorSet.play(
                createMarginAnimator(
                    resources.getDimensionPixelSize(R.dimen.marker_pin_bottom_default_margin),
                    resources.getDimensionPixelSize(R.dimen.marker_pin_bottom_flying_margin),
                    300,
                    AccelerateInterpolator(),
                )
            )

            animatorSet.start()
        }
    }

    /**
     * Unlike createMarginAnimator, this moves the bottom margin of this view, not the inner pin
     * view, starts at once from the current margin and runs for 200 ms.
     */
    private fun animateBottomMargin(@IntRange(from = 0) to: Int): Animator =
        ValueAnimator.ofInt(floatingPinLayoutParams.bottomMargin, to).apply {
            duration = 200
            addUpdateListener { updateBottomMargin(this@FloatingPinView, it) }
            start()
        }

    /**
     * Builds the animator without starting it; the AnimatorSet in animateLand or animateLiftoff
     * starts it.
     */
    private fun createMarginAnimator(
        @IntRange(from = 0) from: Int,
        @IntRange(from = 0) to: Int,
        animDuration: Long,
        animInterpolator: TimeInterpolator
    ): Animator =
        ValueAnimator.ofInt(from, to).apply {
            duration = animDuration
            interpolator = animInterpolator
            addUpdateListener { onMovementUpdate(this@FloatingPinView, it) }
        }

    /**
     * Puts the pin over [map]. The pin view is centred on the map's padded area, which is where the
     * camera target is, so it is raised by half of its bitmap height ([pinHeightPx]) to make its tip,
     * not its middle, mark the target.
     */
    fun attachToMap(map: GoogleMap, pinHeightPx: Int) {
        // For example, a pin 80 px tall is shifted up by 40 px; the map is read only for the log
        // line.
        binding.pinView.translationY = -pinHeightPx / 2f
        LOGGER.debug("attachToMap: pin raised by ${pinHeightPx / 2}px over camera target ${map.cameraPosition.target}")
    }

    fun applyDimensions(vararg dimensions: ViewDimension?): Boolean {
        if (dimensions.isEmpty()) return false

        var anyUpdated = false

        for (viewDimension in dimensions) {
            // Read on every pass, so a margin set directly by an earlier entry is seen, while one
            // still being animated shows its current step.
            val currentBottomMargin = floatingPinLayoutParams.bottomMargin

            if (viewDimension == null) continue

            if (viewDimension.type == DimensionType.BOTTOM) {
                if (currentBottomMargin == viewDimension.value) continue

                // A non-zero margin is animated to the new value, but a margin of 0 is set at
                // once: 0 to 120 jumps, while 120 to 200 animates over 200 ms.
                if (currentBottomMargin > 0) {
                    animateBottomMargin(viewDimension.value)
                } else {
                    setTopAndBottomMargins(floatingPinLayoutParams.topMargin, viewDimension.value)
                }
                anyUpdated = true

                LOGGER.debug("onDimensionsChange bottomMargin: $currentBottomMargin")
            } else if (viewDimension.type == DimensionType.TOP) {
                if (floatingPinLayoutParams.topMargin == viewDimension.value) continue

                // The top margin is set directly and keeps the bottom margin read at the start of
                // this pass.
                setTopAndBottomMargins(viewDimension.value, currentBottomMargin)
                anyUpdated = true

                LOGGER.debug("onDimensionsChange topMargin: ${floatingPinLayoutParams.topMargin}")
            }

        }
        // True when at least one entry changed a margin or started changing it; null entries and
        // other dimension types are ignored.
        return anyUpdated
    }

    companion object {
        private val LOGGER = ViaLogger.getLogger(FloatingPinView::class.java)

        private fun updateBottomMargin(view: FloatingPinView,animator: ValueAnimator) {
            view.floatingPinLayoutParams.apply {
                // The animated value arrives as Any and is turned into an Int through its string
                // form; assigning the params back triggers a new layout.
                bottomMargin = animator.animatedValue.toString().toInt()
                view.layoutParams = this
            }
        }

        private fun onMovementUpdate(view: FloatingPinView, animator: ValueAnimator) {
            (view.binding.pinView.layoutParams as ViewGroup.MarginLayoutParams).apply {
                // Same step as updateBottomMargin but on the inner pin view, whose params must be
                // MarginLayoutParams or the cast throws.
                bottomMargin = animator.animatedValue.toString().toInt()
                view.binding.pinView.layoutParams = this
                LOGGER.verbose("animateMovement onUpdate bottomMargin: $bottomMargin")

            }
        }
    }
}
