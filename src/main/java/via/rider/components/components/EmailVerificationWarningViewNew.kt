/*
 * Shows a warning card about an unverified email that animates between a narrow, invisible
 * collapsed form and a wide expanded form with its text and refresh button. initView sizes the
 * view, builds the shared reveal transition and collapses the card, then listens to account
 * updates. Each account emission or view-model change runs refreshAppearance, which picks expand
 * or collapse from the view model's verification visibility. A refresh tap starts a five-second
 * countdown that collapses the card once the account reports the email as verified.
 */
package via.rider.components.components

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.transition.AutoTransition
import androidx.transition.ChangeBounds
import androidx.transition.Fade
import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import hinwech.neumunster.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import via.rider.account.data_manager.AccountManager
import via.rider.databinding.EmailNotVerifiedComponentLayoutBinding
import via.rider.frontend.entity.verification.VerificationState
import via.rider.infra.logging.ViaLogger
import via.rider.viewmodel.AddressesViewModel
import via.smvvm.DataBindingView
import via.smvvm.dimensions.DimensionType
import via.smvvm.dimensions.ViewDimension

/**
 * Data-bound to AddressesViewModel; it reports its occupied top space through getDimensions.
 */
class EmailVerificationWarningViewNew @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : DataBindingView<EmailNotVerifiedComponentLayoutBinding, AddressesViewModel>(
    context,
    attrs,
    defStyleAttr
) {

    companion object {
        private val logger = ViaLogger.getLogger(EmailVerificationWarningViewNew::class.java)
    }

    /**
     * Null until initView's first collapse, so that call always animates; expand and collapse
     * compare against it to skip repeats.
     */
    private var appearanceState: AppearanceState? = null
    /**
     * Non-null only while a countdown runs; onFinish and cancelCountdown reset it to null.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * Screen width minus the toolbar payment margin on both sides, e.g. 1080 px with a 16 px
     * margin gives 1048 px.
     */
    private var expandedWidth: Int = 0;

    private var collapsedWidth: Int = 0;
    private lateinit var revealTransition: TransitionSet
    private lateinit var fadeTransition: Fade
    private lateinit var accountManager: AccountManager

    private val isCountdownRunning: Boolean get() = countDownTimer != null


    private enum class AppearanceState {
        COLLAPSED,
        EXPANDED
    }

    override fun initView() {
        elevation = resources.getDimension(R.dimen.view_default_elevation)

        binding.warningCard.radius =
            resources.getDimensionPixelSize(R.dimen.view_default_radius).toFloat()
        accountManager = AccountManager.getInstance()
        // Must run before any expand, because applyAppearanceState uses the lateinit
        // revealTransition.
        setupTransitions()

        expandedWidth =
            resources.displayMetrics.widthPixels - resources.getDimensionPixelOffset(R.dimen.toolbar_payment_margin) * 2

        // Measures the view at most screen-sized while the text and button are still laid out, so
        // the container height is set from the expanded content.
        measure(
            View.MeasureSpec.makeMeasureSpec(
                resources.displayMetrics.widthPixels,
                View.MeasureSpec.AT_MOST
            ),
            View.MeasureSpec.makeMeasureSpec(resources.displayMetrics.heightPixels, View.MeasureSpec.AT_MOST)
        )
        (binding.container.layoutParams as FrameLayout.LayoutParams).height = measuredHeight
        // Reassigning the same params object requests a new layout so the new height applies.
        binding.container.layoutParams = binding.container.layoutParams
        binding.refreshButton.visibility = View.GONE
        binding.warningText.visibility = View.GONE

        collapsedWidth =  resources.getDimensionPixelOffset(R.dimen.email_verification_warning_collapsed_width)
        // Starts collapsed and invisible.
        collapse()
        observeGetAccountResponse()
    }

    override fun bindViewModel(data: MutableLiveData<AddressesViewModel>?) {
        binding.setViewModel(data)
    }

 /**
  * If no lifecycle owner is found yet, nothing is launched and null is returned, so account
  * changes will not refresh the card.
  */
 private fun observeGetAccountResponse(): Job? = findViewTreeLifecycleOwner()
        ?.lifecycleScope
        ?.launch {
            accountManager
                .accountFlow
                .collect {
                    // Each account emission re-runs the expand/collapse decision.
                    refreshAppearance()
                }
        }

    fun setToolbarHeight(toolbarHeight: Int) {
        applyToolbarHeight(toolbarHeight)
    }

    /**
     * Also installs the refresh click handler, so the button does nothing until setToolbarHeight
     * is called. The top margin puts the card below the toolbar.
     */
    private fun applyToolbarHeight(toolbarHeight: Int) {
        setRefreshEmailClickListener(View.OnClickListener { onRefreshClicked(it) })
        (binding.warningCard.layoutParams as ViewGroup.MarginLayoutParams).topMargin = toolbarHeight +
                resources.getDimensionPixelSize(R.dimen.email_verification_top_margin)
    }


    private fun animateIconRotation() {
        // Swings between -30 and 30 degrees in 100 ms passes; repeatCount 5 gives six passes, 600
        // ms in total.
        val rotationAnimation =
            ObjectAnimator.ofFloat(binding.warningIcon, "rotation", -30f, 30f).setDuration(100).apply {
                repeatCount = 5
                repeatMode = ValueAnimator.REVERSE
            }
        rotationAnimation.apply {
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // Six reversing passes stop at -30 degrees, so the icon is reset to upright
                    // here.
                    binding.warningIcon.rotation = 0f
                }
            })
        }
        rotationAnimation.start()
    }

    override fun getLayoutResourceId(): Int = R.layout.email_not_verified_component_layout

    /**
     * Only a VISIBLE view takes space; a collapsed, INVISIBLE card reports a zero-size top
     * dimension.
     */
    override fun getDimensions(): MutableList<ViewDimension> = when (visibility) {
        View.VISIBLE -> {
            // Card height plus the top margin dimension counted twice, e.g. 120 + 2 × 16 = 152 px.
            val height =
                binding.warningCard.measuredHeight + resources.getDimensionPixelSize(R.dimen.email_verification_top_margin) * 2
            logger.debug("EmailVerificationWarningViewNew getDimensions height: $height")
            mutableListOf(
                ViewDimension(
                    EmailVerificationWarningViewNew::class.java,
                    DimensionType.TOP,
                    height,
                    measuredWidth
                )
            )
        }
        else -> mutableListOf(
            ViewDimension(
                EmailVerificationWarningViewNew::class.java,
                DimensionType.TOP, 0, 0
            )
        )
    }

    override fun onViewModelChanged(data: AddressesViewModel?) {
        super.onViewModelChanged(data)
        refreshAppearance()
    }

    /**
     * No view model value counts the same as a hidden verification warning and collapses the card.
     */
    private fun refreshAppearance() {
        val viewModelValue = viewModelLiveData?.value
        if (viewModelValue != null && viewModelValue.getVerificationVisibility() == View.VISIBLE) {
            // The text is only set while the card is hidden, so a card already on screen keeps its
            // text.
            if (visibility != View.VISIBLE) {
                setEmailVerificationWarningText(
                    accountManager.getData().value?.riderAccount?.emailVerificationState?.warningTitle
                )
            }
            expand()
            return
        }
        collapse()
    }

    /**
     * Collapses view
     *
     */
    fun collapse() {
        collapse(null)
    }

    /**
     * Collapse view with callback, used for chaining animations
     *
     * @param transitionListener callback
     */
    fun collapse(transitionListener: TransitionListenerAdapter?) {
        // Animates only on a real state change.
        if (appearanceState != AppearanceState.COLLAPSED) {
            appearanceState = AppearanceState.COLLAPSED
            applyAppearanceState(transitionListener)
            return
        }
        // When already collapsed, the listener is still called with an empty set so chained
        // animations carry on.
        transitionListener?.onTransitionEnd(TransitionSet())
    }

    /**
     * Expands view
     *
     */
    fun expand() {
        expand(null)
    }

    /**
     * Expand view with callback, used for chaining animations
     *
     * @param transitionListener callback
     */
    fun expand(transitionListener: TransitionListenerAdapter?) {
        if (appearanceState != AppearanceState.EXPANDED) {
            appearanceState = AppearanceState.EXPANDED
            applyAppearanceState(transitionListener)
            return
        }
        // Same shortcut as in collapse: an already expanded card ends the chain at once.
        transitionListener?.onTransitionEnd(TransitionSet())
    }

    /**
     * Sets refresh email button callback
     *
     * @param refreshEmailClickListener callback
     */
    private fun setRefreshEmailClickListener(refreshEmailClickListener: View.OnClickListener) {
        binding.refreshButton.setOnClickListener(refreshEmailClickListener)
    }

    private fun startCountdown() {
        // A new refresh tap restarts the five seconds instead of running two timers.
        if (isCountdownRunning) cancelCountdown()
        // Five seconds with a tick about every second, so the account state is checked about five
        // times.
        countDownTimer = object : CountDownTimer(5000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                when (accountManager.getData().value?.riderAccount?.emailVerificationState?.state) {
                    // Any other state, including a missing account, keeps the timer running until
                    // it finishes.
                    VerificationState.VERIFIED -> {
                        cancelCountdown()
                        collapse()
                    }
                    else -> {}
                }
            }

            override fun onFinish() {
                countDownTimer = null
            }
        }
        countDownTimer?.start()

    }

    /**
     * Cancel countdown
     *
     */
    fun cancelCountdown() {
        countDownTimer?.cancel()
        countDownTimer = null
    }

    /**
     * Works from whatever appearanceState was just set; the caller updates the state first.
     */
    private fun applyAppearanceState(
        transitionListener: TransitionListenerAdapter?
    ) {
        val layoutParams = binding.warningCard.layoutParams as ViewGroup.LayoutParams
        when (appearanceState) {
            AppearanceState.COLLAPSED -> {
                // A new AutoTransition is made on each collapse, so a listener added here applies
                // to this collapse only.
                val withListener = AutoTransition().apply { duration = 150 }
                transitionListener?.let { withListener.addListener(it) }
                // The transition must begin before the layout and visibility changes below so
                // those changes are animated.
                TransitionManager.beginDelayedTransition(
                    this@EmailVerificationWarningViewNew, withListener
                )
                layoutParams.width = collapsedWidth
                binding.warningCard.layoutParams = layoutParams
                visibility = View.INVISIBLE
                binding.warningText.visibility = View.GONE
                binding.refreshButton.visibility = View.GONE
            }
            AppearanceState.EXPANDED -> {
                // revealTransition is shared across expands, so the caller's listener is attached
                // together with a helper that removes both on end or cancel; otherwise listeners
                // would pile up and fire on later expands.
                transitionListener?.let { listener ->
                    revealTransition.addListener(listener)
                    revealTransition.addListener(object : TransitionListenerAdapter() {
                        override fun onTransitionEnd(transition: Transition) {
                            revealTransition.removeListener(listener)
                            revealTransition.removeListener(this)
                        }

                        override fun onTransitionCancel(transition: Transition) {
                            revealTransition.removeListener(listener)
                            revealTransition.removeListener(this)
                        }
                    })
                }
                TransitionManager.beginDelayedTransition(
                    this@EmailVerificationWarningViewNew,
                    revealTransition
                )
                layoutParams.width = expandedWidth
                binding.warningCard.layoutParams = layoutParams
                visibility = View.VISIBLE
                binding.warningText.visibility = View.VISIBLE
                binding.refreshButton.visibility = View.VISIBLE
            }
            // Not reachable after initView, since collapse sets a state first.
            null -> return
        }
    }

    fun setEmailVerificationWarningText(warningText: String?) {
        binding.warningText.text = warningText
    }

    /**
     * The reveal runs the 300 ms fade first, then the expand set, where a 100 ms delayed 300 ms
     * fade-in runs with a 500 ms bounds change, about 800 ms in all.
     */
    private fun setupTransitions() {
        val fadeIn = Fade()
        fadeIn.duration = 300
        fadeIn.startDelay = 100
        val animateChangeBounds = ChangeBounds()
        animateChangeBounds.duration = 500
        val expandTransition = TransitionSet().apply {
            addTransition(fadeIn)
            addTransition(animateChangeBounds)
            ordering = TransitionSet.ORDERING_TOGETHER
            // The icon wiggles when the expand part ends, whether it finishes or is cancelled.
            addListener(object : TransitionListenerAdapter() {
                override fun onTransitionCancel(transition: Transition) {
                    super.onTransitionCancel(transition)
                    animateIconRotation()
                }

                override fun onTransitionEnd(transition: Transition) {
                    super.onTransitionEnd(transition)
                    animateIconRotation()
                }
            })
        }
        revealTransition = TransitionSet()
        fadeTransition = Fade().apply { duration = 300 }
        // the refresh button is left out of the fade
        fadeTransition.excludeTarget(binding.refreshButton, true)
        revealTransition.addTransition(fadeTransition)
        revealTransition.addTransition(expandTransition)
        revealTransition.ordering = TransitionSet.ORDERING_SEQUENTIAL
    }

    /**
     * The countdown starts before the view model handles the tap, so a verification that arrives
     * soon afterwards collapses the card.
     */
    private fun onRefreshClicked(v: View) {
        startCountdown()
        (viewModel as AddressesViewModel).onRefreshEmailVerificationClicked(v)
    }

}
