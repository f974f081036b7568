/*
 * Draws the booking-flow header from one inflated layout: a title, an optional step label, a back
 * button and a progress bar. showStep asks the TrackingRegistry instance for the step's label and
 * the progress percent. updateTrackingHeader then shows or hides the label, sets the top
 * container's margin to match, and animates the bar to the target. setupBackButton uses the step's
 * index in the same registry to decide whether the back arrow is shown and clickable.
 */
package via.rider.components.tracking

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.RelativeLayout
import hinwech.neumunster.R
import via.rider.databinding.ViewBookingFlowTrackingHeaderBinding
import via.rider.repository.LocalRiderConfigurationRepositoryEntrypoint

class BookingFlowTrackingHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RelativeLayout(context, attrs, defStyleAttr) {
    
    /**
     * attachToRoot is true, so the layout's views become children of this RelativeLayout.
     */
    private val binding = ViewBookingFlowTrackingHeaderBinding.inflate(LayoutInflater.from(getContext()), this, true)

    private fun updateTrackingHeader(header: String?, progressTo: Int) {
        val topContainer = binding.topContainer
        
        // Edited in place and set back afterwards, since setLayoutParams is what requests the new
        // layout.
        val lp = topContainer.getLayoutParams() as ViewGroup.MarginLayoutParams
        
        if (header != null && !header.isEmpty()) {
            binding.tvTracking.setVisibility(View.VISIBLE)
            
            // set header
            binding.tvTracking.setText(header)
            
            // Only the top margin changes: it uses the with-tracker dimension while the label is
            // visible and the plain one otherwise.
            lp.setMargins(lp.leftMargin, getResources().getDimensionPixelOffset(R.dimen.tracking_header_margin_top_with_tracker), lp.rightMargin, lp.bottomMargin)
        } else {
            binding.tvTracking.setVisibility(View.GONE)
            
            lp.setMargins(lp.leftMargin, getResources().getDimensionPixelOffset(R.dimen.tracking_header_margin_top), lp.rightMargin, lp.bottomMargin)
        }
        
        topContainer.setLayoutParams(lp)
        
        setProgressAnimate(progressTo)
    }
    
    private val minNumOfSteps: Int
        get() {
            val localRiderConfigurationRepository = LocalRiderConfigurationRepositoryEntrypoint.get()
            val config = localRiderConfigurationRepository.getAppConfigurationMap()
            
            // Falls back to 2 when there is no configuration map or the map has no value.
            return if (config != null && config.getMinNumOfStepsToShowTrackingNumber() != null)
                config.getMinNumOfStepsToShowTrackingNumber()!!.toInt()
            else
                2
        }
    
    private fun setProgressAnimate(progressTo: Int) {
        // Starts from the bar's present value, so successive calls animate between steps.
        // ObjectAnimator drives the bar's setProgress through the "progress" property name.
        val animation = ObjectAnimator.ofInt(binding.progressBar, "progress", binding.progressBar.getProgress(), progressTo)
        animation.setDuration(500)
        animation.setInterpolator(DecelerateInterpolator())
        animation.start()
    }
    
    fun hasMinimumSteps(): Boolean {
        // With the fallback of 2, a one-step flow returns false.
        return TrackingRegistry.getInstance().getStepCount() >= this.minNumOfSteps
    }

    fun resetProgress() {
        // Animates to 100 and hides the step label, because setProgress passes no header.
        setProgress(100)
    }
    
    fun setProgress(progress: Int) {
        updateTrackingHeader(null, progress)
    }
    
    fun setupBackButton(listener: View.OnClickListener, step: String, forceShow: Boolean = false) {
        val index = TrackingRegistry.getInstance().indexOfStep(step)
        
        var showBackButton = false
        // A null index (no step list), index 0 or -1 leaves the button hidden unless forceShow is
        // set.
        if (index != null && index > 0) {
            showBackButton = true
        }
        
        if (forceShow) {
            showBackButton = true
        }
        
        // The listener is removed as well as hidden, so the button does nothing while it is not
        // shown.
        binding.ivBack.setOnClickListener(if (showBackButton) listener else null)
        
        binding.ivBack.setVisibility(if (showBackButton) View.VISIBLE else View.GONE)
    }
    
    fun showStep(step: String) {
        val stepState = TrackingRegistry.getInstance()

        // The label is null for a one-step flow or an unlisted step, which hides it. The progress
        // is for the registry's current step, which need not be this step.
        updateTrackingHeader(stepState.getStepLabel(step), stepState.getProgressPercent())
    }

    fun getProgress(): Int {
        return binding.progressBar.getProgress()
    }

    fun setProgressImportantForAccessibility(isImportantForAccessibility: Boolean) {
        binding.progressBar.setImportantForAccessibility(if (isImportantForAccessibility) View.IMPORTANT_FOR_ACCESSIBILITY_YES else View.IMPORTANT_FOR_ACCESSIBILITY_NO)
    }
    
    fun setTitleText(text: String) {
        binding.tvTitle.setText(text)
    }
}
