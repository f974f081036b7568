/*
 * A booking step where the rider sets counts of extra passengers and items, one row per type, with
 * the add, remove and Next buttons kept in step with the totals. showStep makes the view visible
 * and passes handleFlowStep an observer that reloads types through the activity-scoped view model.
 * The loaded response then rebuilds the rows from PlusOneTypesManager's override types, taking
 * counts from its current types. Every row reports changes through one shared callback, which
 * recounts, enforces the response's maximums and tracks count changes. Error flows from two
 * injected handlers are collected while the view is visible or invisible, and cancelled when it is
 * gone or detached.
 */
package via.rider.components.passengers

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import via.rider.analytics.AnalyticsTracker
import via.rider.components.booking.BookingStepView
import via.rider.components.tracking.BookingFlowTrackingHeaderView
import via.rider.components.tracking.BookingFlowTrackingStep
import via.rider.databinding.ExtraPassengersBinding
import via.rider.features.booking_flow.di.BookingFlowComponent
import via.rider.features.booking_flow.BookingFlowErrorHandler
import via.rider.features.extra_passengers.analytics.PassengerCountChangedEvent
import via.rider.features.extra_passengers.analytics.PassengerCountChangedSource
import via.rider.features.idle.IdleErrorPresenter
import via.rider.features.idle.di.IdleEntryPoint
import via.rider.frontend.entity.rider.PlusOneType
import via.rider.frontend.response.GetPassengersTypesResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.infra.interfaces.ActionCallback
import via.rider.infra.utils.KeyboardUtils
import via.rider.infra.utils.ListUtils
import via.rider.managers.PlusOneTypesManager
import via.rider.statemachine.TripStateMachine
import via.rider.statemachine.states.proposal.preschedule.PrescheduleExtraPassengersState
import via.rider.util.findFragmentActivity

@Suppress("TooManyFunctions","Detekt.LongMethod")
class ExtraPassengersView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : BookingStepView(context, attrs, defStyle),
    View.OnFocusChangeListener {

    private lateinit var binding: ExtraPassengersBinding
    private lateinit var viewModel: ExtraPassengersViewModel
    /**
     * Holds the maximum totals that onPlusOneCountChanged checks against; rebuildPassengerViews
     * rebuilds rows only once this is set.
     */
    private var passengersTypesResponse: GetPassengersTypesResponse? = null

    private var enableNextButtonObserver: Observer<Boolean>? = null
    private var viewHeightChangeObserver: Observer<Unit>? = null
    var onErrorDismissed: (() -> Unit)? = null
    /**
     * Stops a second pair of error-flow jobs from launching when visibility moves between VISIBLE
     * and INVISIBLE.
     */
    private var subscribed = false
    private var firstErrorFlowJob: Job? = null
    private var secondErrorFlowJob: Job? = null
    /**
     * Null right after a rebuild, so the first recount only stores the total and tracks nothing.
     * For example, a rebuild gives 2, which is stored silently; one add then tracks the change
     * from 2 to 3.
     */
    private var previousPassengersCount: Int? = null
    /**
     * Chooses which PassengersSource requestPassengerTypes asks the view model for.
     */
    private var fromIdleState = true
    private var source: PassengerCountChangedSource = PassengerCountChangedSource.PASSENGERS_STEP

    /**
     * Resolved from the hosting FragmentActivity on first use, which happens when the error flows
     * are subscribed.
     */
    private val bookingFlowEntrypoint by lazy { createBookingFlowEntrypoint(context) }
    private val bookingFlowNavigator by lazy { resolveBookingFlowNavigator(this) }

    private val idleEntrypoint by lazy { createIdleEntrypoint(context) }
    private val idleNavigator by lazy { resolveIdleNavigator(this) }

    /**
     * Shared by every row. onPlusOneCountChanged ignores the type passed in and recounts all
     * types.
     */
    private val plusOneCallback = ActionCallback<PlusOneType?> { onPlusOneCountChanged(this, it) }

    init {
        binding = ExtraPassengersBinding.inflate(LayoutInflater.from(context), this, true)
        // The context must itself be a FragmentActivity, not a wrapper, or the cast throws. The
        // view model is scoped to the activity, so views in the same activity share it.
        viewModel = (context as FragmentActivity).let {
            ViewModelProvider(it).get(ExtraPassengersViewModel::class.java)
        }
    }

    private fun addPlusOneViews(
        originalTypes: MutableList<PlusOneType>?,
        types: List<PlusOneType>?
    ) {
        // A null or empty list adds no rows.
        if (types == null || ListUtils.isEmpty(types)) return

        types.forEach { type ->
            binding.passengersContainer.addView(
                createPassengerElement(
                    applySelectedCount(type, originalTypes)
                )
            )
        }
    }

    /**
     * Mutates the given type in place, copying the count from the first entry in originalTypes
     * with the same id. With no match or an empty list, the type keeps its own count.
     */
    private fun applySelectedCount(
        originalType: PlusOneType,
        originalTypes: MutableList<PlusOneType>?
    ): PlusOneType {
        if (!ListUtils.isEmpty(originalTypes)) {
            for (selectedType in originalTypes!!) {
                if (originalType.id == selectedType.id) {
                    originalType.currentPassengersCount = selectedType.currentPassengersCount
                    break
                }
            }
        }

        return originalType
    }

    /**
     * When findPassengers is true, only rows whose type is not an item are visited; when false,
     * only item rows. Children that are not PassengerElementView are skipped.
     */
    private fun forEachPassengerElement(viewActionCallback: ActionCallback<PassengerElementView?>, findPassengers: Boolean) {
        val container = binding.passengersContainer
        if (container.childCount <= 0) return
        for (i in 0 until container.childCount) {
            val child = container.getChildAt(i)
            if (child is PassengerElementView) {
                if (findPassengers) {
                    if (!child.getPlusOneType().isItem) {
                        viewActionCallback.call(child)
                    }
                } else if (child.getPlusOneType().isItem) {
                    viewActionCallback.call(child)
                }
            }
        }
    }

    /**
     * Each row is a PlusOneElementView bound to the shared count callback.
     */
    private fun createPassengerElement(plusOneType: PlusOneType?): PassengerElementView {
        return PlusOneElementView(context).bind(plusOneType, plusOneCallback)
    }

    private fun reloadPassengerTypes() {
        // The request is started first; headers and the height observer are updated without
        // waiting for the response.
        requestPassengerTypes()
        setInitialHeaderTexts()
        viewHeightChangeObserver?.onChanged(Unit)
    }

    private fun requestPassengerTypes() {
        // This local shadows the analytics source field and only selects where the view model
        // loads types from.
        val source =
            if (fromIdleState) ExtraPassengersViewModel.PassengersSource.IdleState
            else ExtraPassengersViewModel.PassengersSource.BookingFlow
        viewModel.loadPlusOneTypes(
            source,
            getProgressCallback(),
            getResponseListener(),
            errorListener@{ onPassengerTypesError(it) }
        )
    }

    private fun onPassengerTypesError(e :APIError) {
    }

    private fun getProgressCallback(): ActionCallback<Boolean> {
        // A null flag is ignored and leaves the progress state unchanged.
        return ActionCallback { show: Boolean? ->
            if (show == null) {
                return@ActionCallback
            }
            setProgressVisible(show)
        }
    }

    private fun getResponseListener(): ResponseListener<GetPassengersTypesResponse> {
        return ResponseListener { response: GetPassengersTypesResponse ->
            onPassengersTypesLoaded(
                this,
                response
            )
        }
    }

    /**
     * Clears the rows and adds passenger rows, then item rows, so items always follow passengers.
     * Then it resets previousPassengersCount and calls the callback with null, which sets button
     * and Next states without firing an analytics event.
     */
    private fun rebuildPassengerViews() {
        if (passengersTypesResponse != null) {
            binding.passengersContainer.removeAllViews()
            // Rows are only added when passenger types exist; item types alone produce an empty
            // container.
            if (getPlusOneTypes()?.isNotEmpty() == true) {
                val types = PlusOneTypesManager.getInstance().currentTypes
                val originalTypes = types?.allPlusOneTypes
                addPlusOneViews(originalTypes, getPlusOneTypes())
                addPlusOneViews(originalTypes, getPlusOneTypesItems())
            }
            previousPassengersCount = null
            plusOneCallback.call(null)
        }
        // The spinner is hidden even when no response has been loaded.
        setProgressVisible(false)
    }

    private fun notifyEnableNextButton() {
        enableNextButtonObserver?.onChanged(hasExtraPassengers())
    }

    private fun setAddButtonsEnabled(enabled: Boolean, findPassengers: Boolean) {
        forEachPassengerElement(ActionCallback { passengerElementView: PassengerElementView? ->
            applyAddEnabled(
                enabled,
                passengerElementView
            )
        }, findPassengers)
    }

    private fun setRemoveButtonsEnabled(enabled: Boolean, findPassengers: Boolean) {
        forEachPassengerElement(ActionCallback { passengerElementView: PassengerElementView? ->
            applyRemoveEnabled(
                enabled,
                passengerElementView
            )
        }, findPassengers)
    }

    private fun getPlusOneTypes(): List<PlusOneType>? {
        val types = PlusOneTypesManager.getInstance().overrideTypes
        return types?.plusOneTypesPassengers
    }

    private fun getPlusOneTypesItems(): List<PlusOneType>? {
        val types = PlusOneTypesManager.getInstance().overrideTypes
        return types?.plusOneTypesItems
    }

    /**
     * Returns true only when the trip state machine is in PrescheduleExtraPassengersState and the
     * non-item counts add up to more than zero; item counts never count here.
     */
    fun hasExtraPassengers(): Boolean {
        val state = TripStateMachine.getInstance().getState()
        var totalPassengersCount = 0
        val plusOneTypes = getPlusOneTypes()
        if (plusOneTypes != null && plusOneTypes.isNotEmpty() && state is PrescheduleExtraPassengersState) {
            totalPassengersCount = PlusOneTypesManager.countPassengers(getPlusOneTypes())
        }
        return totalPassengersCount > 0
    }

    fun startFlow(isFirstStep: Boolean) {
        // isFirstStep also decides whether the timeslots request is made.
        showStep(isFirstStep, isFirstStep)
    }

    fun showStep(
        isFirstStep: Boolean,
        makeTimeslotsMethodsRequest: Boolean,
        continueFlow: Boolean = false
    ) {
        visibility = VISIBLE
        handleFlowStep(
            isFirstStep,
            Observer { id: Boolean -> onFlowContinued(this, id) },
            makeTimeslotsMethodsRequest,
            continueFlow
        )
    }

    override val flowTrackingHeader: BookingFlowTrackingHeaderView get() {
        return binding.flowTrackingHeader
    }

    override val step: BookingFlowTrackingStep get() {
        return BookingFlowTrackingStep.EXTRA_PASSENGERS
    }

    override fun setProgressVisible(show: Boolean) {
        // The content and the animation swap visibility, so only one of them shows at a time.
        binding.svPassengersMain.visibility = if (show) GONE else VISIBLE
        val animation = binding.animationView
        animation.visibility = if (show) VISIBLE else GONE
        if (show) {
            animation.playAnimation()
        } else {
            animation.cancelAnimation()
        }
        flowTrackingHeader.setProgressImportantForAccessibility(show)
        // Shown and hidden content changes the height, so the observer is told after every toggle.
        viewHeightChangeObserver?.onChanged(Unit)
    }

    private fun subscribeToErrorFlows() {
        if (subscribed) return
        subscribed = true
        (context as FragmentActivity).run {
            // The scope shares lifecycleScope's context, so the jobs also end when that lifecycle
            // scope is cancelled, not only through unsubscribeFromErrorFlows.
            val scope = CoroutineScope(lifecycleScope.coroutineContext)
            firstErrorFlowJob = scope.launch { bookingFlowNavigator.errorFlow(this@run, this@ExtraPassengersView) }
            secondErrorFlowJob = scope.launch { idleNavigator.errorFlow(this@run, this@ExtraPassengersView) }
        }
    }

    private fun unsubscribeFromErrorFlows() {
        firstErrorFlowJob?.cancel()
        firstErrorFlowJob = null
        secondErrorFlowJob?.cancel()
        secondErrorFlowJob = null
        subscribed = false
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        unsubscribeFromErrorFlows()
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (!hasFocus) {
            KeyboardUtils.hideKeyboard(context, v)
        }
    }

    /**
     * VISIBLE and INVISIBLE keep the error flows subscribed; only GONE unsubscribes. Detaching
     * also unsubscribes.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility == VISIBLE || visibility == INVISIBLE) {
            subscribeToErrorFlows()
        } else {
            unsubscribeFromErrorFlows()
        }
    }

    fun setEnableNextButtonObserver(observer: Observer<Boolean>) {
        enableNextButtonObserver = observer
        // Pushes the current state at once, so a newly set observer does not wait for the next
        // count change.
        notifyEnableNextButton()
    }

    fun setFromIdleState(fromIdleState: Boolean) {
        this.fromIdleState = fromIdleState
    }

    fun setOnViewHeightChangeObserver(observer: Observer<Unit>) {
        this.viewHeightChangeObserver = observer
    }

    fun setSource(source: PassengerCountChangedSource) {
        this.source = source
    }

    companion object {
        private fun createBookingFlowEntrypoint(context: Context): BookingFlowComponent {
            return BookingFlowComponent.getBookingFlowComponent(context.findFragmentActivity() as Context)
        }

        private fun resolveBookingFlowNavigator(view: ExtraPassengersView): BookingFlowErrorHandler {
            return view.bookingFlowEntrypoint.getErrorHandler()
        }

        private fun createIdleEntrypoint(context: Context): IdleEntryPoint {
            return IdleEntryPoint.getEntryPoint(context.findFragmentActivity() as Context)
        }

        private fun resolveIdleNavigator(view: ExtraPassengersView): IdleErrorPresenter {
            return view.idleEntrypoint.idleComponent
        }

        private fun onFlowContinued(view: ExtraPassengersView, id: Boolean) {
            view.reloadPassengerTypes()
        }

        private fun onPassengersTypesLoaded(view: ExtraPassengersView, response: GetPassengersTypesResponse) {
            view.passengersTypesResponse = response
            view.rebuildPassengerViews()
        }

        /**
         * For passengers with a maximum of 4: a total of 4 disables add, and a total of 1 disables
         * remove, so at least one passenger stays. For items, remove is disabled only at 0.
         * Without a loaded response, button states and tracking are skipped, but Next is still
         * notified.
         */
        private fun onPlusOneCountChanged(
            view: ExtraPassengersView,
            type: PlusOneType?
        ) {
            var totalPassengersCount = 0
            // With no passenger types the total stays 0, so Next is disabled even when items are
            // chosen.
            if (view.getPlusOneTypes()?.isNotEmpty() == true) {
                totalPassengersCount = PlusOneTypesManager.countPassengers(view.getPlusOneTypes())
                if (view.passengersTypesResponse != null) {
                    val maxPassengersAllowed = view.passengersTypesResponse!!.maximumTotalPassengersCount
                    val enableAddButtons = totalPassengersCount < maxPassengersAllowed
                    val enableRemoveButtons = totalPassengersCount > 1
                    view.setAddButtonsEnabled(enableAddButtons, true)
                    view.setRemoveButtonsEnabled(enableRemoveButtons, true)

                    view.previousPassengersCount?.let { previousPassengersCount ->
                        AnalyticsTracker.track(
                            PassengerCountChangedEvent(view.source, previousPassengersCount, totalPassengersCount)
                        )
                    }
                    view.previousPassengersCount = totalPassengersCount
                }
            }

            if (view.getPlusOneTypesItems()?.isNotEmpty() == true) {
                val totalItemsCount = PlusOneTypesManager.countPassengers(view.getPlusOneTypesItems())
                if (view.passengersTypesResponse != null) {
                    val maxItemsAllowed = view.passengersTypesResponse!!.maximumTotalItemsCount
                    val enableAddButtons = totalItemsCount < maxItemsAllowed
                    val enableRemoveButtons = totalItemsCount > 0
                    view.setAddButtonsEnabled(enableAddButtons, false)
                    view.setRemoveButtonsEnabled(enableRemoveButtons, false)
                }
            }

            // Unlike hasExtraPassengers, this does not check the trip state.
            view.enableNextButtonObserver?.onChanged(totalPassengersCount > 0)
        }

        /**
         * forEachPassengerElement only passes actual child views here, so the value is never null.
         */
        private fun applyRemoveEnabled(
            enabled: Boolean,
            passengerElementView: PassengerElementView?
        ) {
            passengerElementView!!.removePassengersBtnEnabled = enabled
        }

        private fun applyAddEnabled(enabled: Boolean, passengerElementView: PassengerElementView?) {
            passengerElementView!!.addPassengersBtnEnabled = enabled
        }
    }
}
