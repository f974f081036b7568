/*
 * Holds the consent intro card in a bottom sheet. The card is hidden below the screen after the
 * first layout, slides up three seconds after show, and slides away once the rider gives consent.
 * The sheet shares the activity-scoped intro view model with the fragment and the view, marks the
 * source as popup, and registers itself as the fragment's result callback. The returned consent
 * map goes through ConsentProfileUpdater, and a failed update is reported to the map view model as
 * a request failure.
 */
package via.rider.features.consent_manager.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider

import hinwech.neumunster.R

import via.rider.databinding.ConsentManagerIntroBottomSheetBinding
import via.rider.features.consent_manager.analytics.ConsentManagerIntroScreenSource
import via.rider.features.consent_manager.fragment.ConsentManagerIntroFragment
import via.rider.features.consent_manager.usecase.ConsentProfileUpdater
import via.rider.features.consent_manager.viewmodel.ConsentManagerIntroViewModel
import via.rider.infra.logging.ViaLogger
import via.rider.infra.model.RequestFailureInvestigation
import via.rider.viewmodel.LegacyMapViewModel

class ConsentManagerIntroBottomSheet @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    val logger = ViaLogger.getLogger(this::class.java)
    private val handler = Handler(Looper.getMainLooper())
    private var binding: ConsentManagerIntroBottomSheetBinding
    private val viewModel: ConsentManagerIntroViewModel
    private var slideInAnimator: ObjectAnimator? = null

    init {
        viewModel =
            ViewModelProvider(context as FragmentActivity).get(ConsentManagerIntroViewModel::class.java)

        binding = ConsentManagerIntroBottomSheetBinding.inflate(LayoutInflater.from(context), this, true)
        initializeOffscreen()
        setupTouchBlocker()

        // Bottom padding follows the system bar inset so the card's content sits above the
        // navigation bar; the insets are returned unchanged so children still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(this) { _, insets ->
            val systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            binding.consentCard.setPadding(
                binding.consentCard.paddingLeft,
                binding.consentCard.paddingTop,
                binding.consentCard.paddingRight,
                systemInsets.bottom,
            )
            insets
        }

        // The fragment with this id must already be attached when the sheet is constructed; the
        // hard cast throws if it is missing or of another type.
        val view =
            (context as FragmentActivity).supportFragmentManager
                .findFragmentById(R.id.consentManagerFragment) as ConsentManagerIntroFragment
        view.setResultCallback { onConsentResult(context, it) }
        viewModel.source = ConsentManagerIntroScreenSource.popup
    }

    private fun onConsentResult(context: Context, resultList: HashMap<String, String>) {
        // The sheet starts sliding out before the update runs, so it closes whether or not the
        // update succeeds.
        slideOutSheet()
        ConsentProfileUpdater(
            onComplete = { reportUpdateFailure(context) }
        ).updateConsents(
            context,
            resultList,
        )
    }

    private fun reportUpdateFailure(context: Context) {
        val mapViewModel =
            ViewModelProvider(context as FragmentActivity).get(LegacyMapViewModel::class.java)
        RequestFailureInvestigation(
            this::class.java,
            "SimpleConsentBottomSheet::updateProfile"
        ).let {
            mapViewModel.investigateRequestFailure(it)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupTouchBlocker() {
        // Touches that reach the card itself are consumed, so they do not fall through to views
        // under the sheet.
        binding.consentCard.setOnTouchListener { _, _ -> true }
    }

    private fun slideInSheet() {
        binding.consentCard.visibility = View.VISIBLE

        // Animates from the offscreen offset to 0 in 300 ms; the end listener then lets the
        // fragment check whether the text needs no scrolling.
        slideInAnimator = ObjectAnimator.ofFloat(binding.consentCard, "translationY", 0f).apply {
            interpolator = DecelerateInterpolator()
            duration = 300
            addListener(ShowAnimationEndListener(this@ConsentManagerIntroBottomSheet))
            start()
        }
    }

    private fun slideOutSheet() {
        // The target offset is the card's current height, for example 400 px, which moves it just
        // below its resting place; it is set to GONE at the end.
        val animator = ObjectAnimator.ofFloat(
            binding.consentCard,
            "translationY",
            binding.consentCard.height.toFloat()
        )
        animator.interpolator = AccelerateInterpolator()
        animator.duration = 300
        animator.start()

        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                binding.consentCard.visibility = View.GONE
            }
        })
    }

    private fun initializeOffscreen() {
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener is removed on its first call so this runs once; by then the card
                // height is measured, so translating by it puts the card fully below its slot.
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                binding.consentCard.translationY = binding.consentCard.height.toFloat()
                binding.consentCard.visibility = View.INVISIBLE
            }
        })
    }

    fun show() {
        // Only the slide-in is delayed, and reset removes this pending post; the impression is
        // tracked at once.
        handler.postDelayed({ slideInSheet() }, 3000)
        viewModel.trackImpression()
    }

    /**
     * The account's consent was (re)loaded: a sheet still waiting to slide in is cancelled and the
     * card goes back below the screen, hidden, with the intro scrolled back to its top.
     */
    fun reset() {
        handler.removeCallbacksAndMessages(null)
        binding.consentCard.animate().cancel()
        // ObjectAnimator.cancel also calls onAnimationEnd, which runs ShowAnimationEndListener and
        // may set the scrolled flag, so the flag is cleared only after this cancel.
        slideInAnimator?.cancel()
        binding.consentCard.translationY = binding.consentCard.height.toFloat()
        binding.consentCard.visibility = View.INVISIBLE
        viewModel.setScrolledToBottom(false)
    }
}
