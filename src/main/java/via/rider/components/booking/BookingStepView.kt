/*
 * Base for booking flow step views that set up the shared tracking header and use an
 * Observer<Boolean> to say when the flow may continue. handleFlowStep is the entry point. On the
 * first step it resets the header without progress and may fetch prescheduled timeslot methods for
 * the stored origin and destination, which must be set beforehand along with activity. If a
 * successful fetch lists IMMEDIATE among its booking types, the SCHEDULE step is removed from the
 * TrackingRegistry singleton and marked visited before the observer is notified. Subclasses supply
 * the step, the header view and the progress indicator.
 */
package via.rider.components.booking

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import com.google.android.gms.maps.model.LatLng
import via.rider.activities.BaseMapActivity
import via.rider.components.tracking.BookingFlowTrackingHeaderView
import via.rider.components.tracking.BookingFlowTrackingStep
import via.rider.components.tracking.TrackingRegistry
import via.rider.features.splash.usecase.entry_points.FeatureToggleEntryPoint
import via.rider.frontend.entity.ride.recurring.BookingTypeEnum
import via.rider.frontend.response.PrescheduledTimeslotsMethodsResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.logging.ViaLogger
import via.rider.managers.PreschedulingManager
import via.rider.statemachine.TripStateMachine
import via.rider.statemachine.events.proposal.preschedule.FlowTrackerPreviousStepEvent
import via.rider.util.GeoUtils
import via.statemachine.Event

abstract class BookingStepView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    protected var originLatLng: LatLng? = null
    protected var destinationLatLng: LatLng? = null
    var activity: BaseMapActivity? = null

    abstract val step: BookingFlowTrackingStep
    abstract val flowTrackingHeader: BookingFlowTrackingHeaderView
    abstract fun setProgressVisible(show: Boolean)

    /**
     * The request runs only when the prescheduling V3 toggle is on and origin, destination and
     * activity are all non-null. Otherwise the observer gets true at once. Progress is shown
     * before the call and hidden in both callbacks, and every branch ends by notifying the
     * observer with true exactly once.
     */
    private fun requestTimeslotsMethods(observer: Observer<Boolean>) {
        if (FeatureToggleEntryPoint.resolve().getLocalFeatureToggleRepository().isPreschedulingV3Enabled()
            && originLatLng != null && destinationLatLng != null && activity != null) {
            setProgressVisible(true)
            // Non-null assertions are needed because Kotlin does not smart-cast mutable
            // properties; the condition above has already checked both coordinates.
            PreschedulingManager.getInstance().fetchPrescheduledTimeslots(activity,
                GeoUtils.latLngToViaLatLng(originLatLng!!),
                GeoUtils.latLngToViaLatLng(destinationLatLng!!),
                { response ->
                    setProgressVisible(false)
                    onTimeslotsMethodsLoaded(observer, response)
                },
                { error ->
                    setProgressVisible(false)
                    onTimeslotsMethodsError(error)
                    observer.onChanged(true)
                })
        } else {
            observer.onChanged(true)
        }
    }

    /**
     * Steps after the first always continue at once. On the first step with both flags set, the
     * observer gets true right away and again when the timeslots request succeeds or fails.
     */
    fun handleFlowStep(
        isFirstStep: Boolean, observer: Observer<Boolean>, makeTimeslotsMethodsRequest: Boolean,
        continueFlow: Boolean
    ) {
        // Set initial header texts for the first step
        if (isFirstStep) {
            // Passing false resets the header progress instead of advancing it to this step.
            setInitialHeaderTexts(false)
            // When the request is skipped inside requestTimeslotsMethods, because of the toggle or
            // missing coordinates, the observer still gets true from there. With continueFlow also
            // set, it is then notified twice right away.
            if (makeTimeslotsMethodsRequest) {
                requestTimeslotsMethods(observer)
            }
            if (continueFlow) {
                observer.onChanged(true)
            }
        } else {
            observer.onChanged(true)
        }
    }

    /**
     * Selects this step in the tracking registry by its enum name. The header is shown only if the
     * registry has the step and the header reports its minimum steps. Otherwise it is set to GONE
     * and its texts and back button are left unchanged.
     */
    protected open fun setInitialHeaderTexts(withProgress: Boolean = true) {
        val stepName = this.step.name
        val hasStep = TrackingRegistry.getInstance().selectStep(stepName)
        val header: BookingFlowTrackingHeaderView = this.flowTrackingHeader
        val visible = hasStep && header.hasMinimumSteps()

        if (visible) {
            if (withProgress) {
                header.showStep(stepName)
            } else {
                header.resetProgress()
            }

            val titleResId = this.step.titleId
            header.setTitleText(context.getString(titleResId))
            // The back button dispatches FlowTrackerPreviousStepEvent to the trip state machine;
            // the step name is passed along with the listener.
            header.setupBackButton({ _ ->
                TripStateMachine.getInstance().dispatch(
                    Event.Builder(
                        FlowTrackerPreviousStepEvent::class.java
                    )
                )
            }, stepName)
        }

        header.visibility = if (visible) View.VISIBLE else View.GONE
    }

    companion object {
        private val logger: ViaLogger = ViaLogger.getLogger(BookingStepView::class.java)

        private fun onTimeslotsMethodsLoaded(
            observer: Observer<Boolean>,
            timeslotsMethodsResponse: PrescheduledTimeslotsMethodsResponse
        ) {
            // Example: bookingTypes [IMMEDIATE, SCHEDULED] removes SCHEDULE from tracking and
            // marks it visited. A null, empty or IMMEDIATE-free list leaves tracking unchanged.
            // The observer is notified in either case.
            val bookingTypes = timeslotsMethodsResponse.bookingTypes
            if (bookingTypes != null && !bookingTypes.isEmpty() && bookingTypes.contains(
                    BookingTypeEnum.IMMEDIATE
                )
            ) {
                val trackingState = TrackingRegistry.getInstance()
                trackingState.removeStep("SCHEDULE")
                trackingState.markVisited("SCHEDULE")
            }
            observer.onChanged(true)
        }

        /**
         * Only logs; the caller notifies the observer on this path.
         */
        private fun onTimeslotsMethodsError(error: APIError) {
            logger.warning("Failed to get timeslots methods", error)
        }
    }
}
