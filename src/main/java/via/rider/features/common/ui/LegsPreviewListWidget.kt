package via.rider.features.common.ui

import android.content.Context
import android.util.AttributeSet

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy

import kotlinx.coroutines.flow.MutableStateFlow

import via.rider.features.proposal.di.ProposalFlowsEntryPoint
import via.rider.features.proposal.model.TripLeg
import via.rider.frontend.entity.ride.recurring.LegPreview
import via.rider.frontend.request.LegsDetailsFlowType

/**
 * A custom widget that wraps the LegsPreviewList Compose component.
 */
class LegsPreviewListWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AbstractComposeView(context, attrs, defStyleAttr) {

    // State to reactively provide leg previews to the Compose content.
    private val legPreviews = MutableStateFlow<List<TripLeg>>(emptyList())

    @Composable
    override fun Content() {
        // The composition is released when the view leaves the window and rebuilt if it is
        // attached again.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)

        LegsPreviewList(
            legs = legPreviews.collectAsState().value,
        )
    }

    /**
     * Sets the list of leg previews to be displayed.
     * Call this method to update the content of the widget.
     *
     * @param legPreviews The list of leg previews to show in the widget.
     */

    fun setLegPreviews(legPreviews: List<LegPreview>) {
        // Raw previews are mapped as the next-rides flow before they are published. The StateFlow
        // skips a list equal to the current one, so repeating the same data causes no
        // recomposition.
        this.legPreviews.value = ProposalFlowsEntryPoint.getInstance().getProposalMapper().fromLegPreview(
            legPreviews,
            flowType = LegsDetailsFlowType.NEXT_RIDES,
        )
    }
}
