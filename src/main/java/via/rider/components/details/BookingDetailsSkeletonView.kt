/*
 * Shows a loading skeleton for booking details. initView inflates the binding into this view, then
 * hides the travel-reason and notes placeholder rows when their features are off in the local
 * feature toggle repository.
 */
package via.rider.components.details

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import hinwech.neumunster.R
import via.rider.components.skeleton.SkeletonView
import via.rider.databinding.BookingDetailsSkeletonViewBinding
import via.rider.features.splash.usecase.entry_points.FeatureToggleEntryPoint

@StabilityInferred(parameters = 0)
class BookingDetailsSkeletonView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : SkeletonView(context, attrs, defStyleAttr) {

    private lateinit var binding: BookingDetailsSkeletonViewBinding

    override fun initView() {
        super.initView()
        binding = BookingDetailsSkeletonViewBinding.inflate(LayoutInflater.from(context), this, true)
        // Runs only after inflation because it writes to the lateinit binding, which would throw
        // if read earlier.
        updateSkeletonVisibility()
    }

    override fun getLayoutId() = R.layout.booking_details_skeleton_layout

    override val lottieFileName: String get() = "title_subtitle_flash_animation.json"

    private fun updateSkeletonVisibility() {
        val localFeatureToggleRepository = FeatureToggleEntryPoint.resolve().getLocalFeatureToggleRepository()
        // The toggles are read only here, during initView. GONE takes a disabled row out of the
        // layout instead of leaving blank space.
        binding.llTravelReasonSkeleton.visibility = if (localFeatureToggleRepository.isShowTravelReasonPopup) View.VISIBLE else View.GONE
        binding.llNotesSkeleton.visibility = if (localFeatureToggleRepository.isPickupAndDropoffNotesEnabled) View.VISIBLE else View.GONE
    }
}
