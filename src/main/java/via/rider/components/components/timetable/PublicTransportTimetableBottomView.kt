package via.rider.components.components.timetable

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import androidx.activity.OnBackPressedCallback
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.findViewTreeLifecycleOwner
import hinwech.neumunster.R
import via.rider.activities.RiderActivity
import via.rider.components.pubtrans.linedetails.PublicTransportLineDetailsView
import via.rider.components.pubtrans.PublicTransportTimetableView
import via.rider.databinding.PublicTransportTimetableBottomViewBinding
import via.rider.frontend.entity.ride.PublicTransportTimetableItem
import via.rider.infra.logging.ViaLogger
import via.rider.interfaces.BottomSheetStateListener
import via.rider.statemachine.AnimatedVisibility
import via.rider.statemachine.TripStateMachine
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.interfaces.IdlePublicTransportationTimetableInterface
import via.rider.viewmodel.IdleViewModel
import via.smvvm.dimensions.DimensionType
import via.smvvm.dimensions.ViewDimension
import via.smvvm.DataBindingView

/**
 * A bottom sheet view that displays public transport timetable and line details.
 * 
 * This view manages the display of timetable information in a bottom sheet,
 * coordinating between timetable and line details views based on user selection.
 */
@StabilityInferred(parameters = 0)
class PublicTransportTimetableBottomView @JvmOverloads constructor(
    context: Context, 
    attrs: AttributeSet? = null, 
    defStyleAttr: Int = 0
) : DataBindingView<PublicTransportTimetableBottomViewBinding, IdleViewModel>(context, attrs, defStyleAttr), 
    BottomSheetStateListener {

    companion object {
        private val LOGGER = ViaLogger.getLogger(PublicTransportTimetableBottomView::class.java)
    }

    /**
     * Enum representing the different view types that can be displayed.
     */
    enum class ViewType {
        TIME_TABLE, 
        LINE_DETAILS
    }

    private lateinit var timetableView: PublicTransportTimetableView
    private lateinit var lineDetailsView: PublicTransportLineDetailsView
    
    /**
     * Gets the current view type being displayed.
     * @return The current ViewType, or null if none is set.
     */
    var currentViewType: ViewType? = null
        private set
    
    /**
     * The height of the bottom sheet in its collapsed state.
     */
    var peekHeight: Int = 0
        private set

    /**
     * Back callback registered from showView. On the timetable it unregisters itself, so the next
     * back press goes to the default handling. While line details are shown it stays registered.
     * The view model gets every press either way.
     */
    private val backPressCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (currentViewType == ViewType.TIME_TABLE) {
                remove()
            }
            viewModel.onBackButtonClick()
        }
    }

    /**
     * Read once at construction. A value of zero or less means the sheet content is never set by
     * showTimeTableView or showLineDetailsView.
     */
    init {
        peekHeight = resources.getDimensionPixelOffset(
            R.dimen.public_transportation_timetable_collapsed_peek_height
        )
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.public_transportation_timetable_bottom_layout
    }

    override fun onViewCreated() {
        initTimetableView()
        initLineDetailsView()
    }

    override fun updateView(viewModel: MutableLiveData<IdleViewModel>?) {
        binding.viewModel = viewModel
    }

    private val poiStateObserver = Observer<Any?> { state ->
        if (state is IdlePublicTransportationTimetableInterface) {
            timetableView.updatePoi()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Observes only when a lifecycle owner is found in the view tree. Without one, the POI is
        // not refreshed on state changes.
        findViewTreeLifecycleOwner()?.let { lifecycleOwner ->
            TripStateMachine.getInstance().liveState.observe(
                lifecycleOwner, 
                poiStateObserver
            )
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        TripStateMachine.getInstance().liveState.removeObserver(poiStateObserver)
        LOGGER.debug("onDetachedFromWindow")
    }

    /**
     * Reports a bottom inset of peekHeight by the measured width only while idle with the
     * timetable animating visible. Otherwise the inset is zero by zero.
     */
    override fun getDimensions(): MutableList<ViewDimension> {
        val currentState = TripStateMachine.getInstance().state
        val idleViewModel = viewModel as IdleViewModel
        
        val animatedVisibility = idleViewModel.getPublicTransportationTimetableVisibility()
        val width = measuredWidth

        if (currentState is IdleState && 
            animatedVisibility == AnimatedVisibility.ANIMATE_VISIBLE
        ) {
            val bottomHeight = peekHeight
            LOGGER.debug(
                "getDimensions, peekHeight = $peekHeight bottomHeight: " +
                "$bottomHeight animatedVisibility: $animatedVisibility"
            )
            return mutableListOf(
                ViewDimension(
                    PublicTransportTimetableBottomView::class.java, 
                    DimensionType.BOTTOM, 
                    bottomHeight, 
                    width
                )
            )
        }

        return mutableListOf(
            ViewDimension(
                PublicTransportTimetableBottomView::class.java, 
                DimensionType.BOTTOM, 
                0, 
                0
            )
        )
    }

    /**
     * Attaches the activity to the timetable view.
     * @param activity The activity to attach.
     */
    fun attachActivity(activity: Activity) {
        timetableView.attach(activity)
    }

    /**
     * Initializes the timetable view component.
     */
    private fun initTimetableView() {
        // The item is asserted non-null; a null item from the timetable view throws
        // NullPointerException.
        timetableView = PublicTransportTimetableView(context).apply {
            setOpenLineDetailsClickListener { item ->
                showLineDetailsView(item!!)
            }
        }
    }

    /**
     * Initializes the line details view component.
     */
    private fun initLineDetailsView() {
        lineDetailsView = PublicTransportLineDetailsView(context)
    }

    /**
     * Sets the view model for this bottom view and its child views.
     * @param viewModel The view model to set.
     */
    override fun setViewModel(viewModel: MutableLiveData<IdleViewModel>?) {
        super.setViewModel(viewModel)
        timetableView.setViewModel(viewModel)
        lineDetailsView.setViewModel(viewModel)
    }

    /**
     * Resets the current view type to null.
     */
    fun resetViewType() {
        currentViewType = null
    }

    /**
     * Shows the specified view type in the bottom sheet.
     * @param viewType The view type to show.
     */
    fun showView(viewType: ViewType) {
        // The back callback is added only when the context is a RiderActivity.
        showView(viewType, 4)
        (viewModel as IdleViewModel).updateBottomSheetHeight(peekHeight)
        (context as? RiderActivity)?.onBackPressedDispatcher?.addCallback(backPressCallback)
    }

    /**
     * Only TIME_TABLE replaces the sheet content here. LINE_DETAILS records the type only; its
     * content is set by showLineDetailsView.
     */
    private fun showView(viewType: ViewType, targetState: Int) {
        currentViewType = viewType
        when (viewType) {
            ViewType.TIME_TABLE -> showTimeTableView()
            else -> {}
        }
    }

    /**
     * Shows the timetable view in the bottom sheet.
     */
    private fun showTimeTableView() {
        timetableView.updatePoi()
        LOGGER.debug("showTimeTableViewInBottomSheet, peekHeight = $peekHeight")
        // With no positive peek height, the POI is refreshed but the sheet keeps its previous
        // content.
        if (peekHeight > 0) {
            binding.genericBottomSheet.showView(
                timetableView, 
                null, 
                peekHeight, 
                false, 
                4, 
                4, 
                false
            )
                .enableTouchOutside(false)
                .setDisableUserActions(false)
                .setHiddenStates(5)
                .hideAfterSwipeToStart(false)
                .hideHandleBar(true)
                .setShowUserRequestButton(false)
                .setHideable(false)
        }
    }

    /**
     * Shows the line details view in the bottom sheet.
     * @param publicTransportTimetableItem The timetable item to display details for.
     */
    private fun showLineDetailsView(publicTransportTimetableItem: PublicTransportTimetableItem) {
        // Set first so a back press from here keeps the callback registered. The activity is taken
        // from the timetable view, which receives it through attachActivity.
        currentViewType = ViewType.LINE_DETAILS
        viewModel.onShowLineDetailsClick()
        lineDetailsView.bindTimetableItem(publicTransportTimetableItem)
        lineDetailsView.setActivity(timetableView.activity)
        LOGGER.debug("showLineDetailsViewInBottomSheet, peekHeight = $peekHeight")
        
        if (peekHeight > 0) {
            binding.genericBottomSheet.showView(
                lineDetailsView, 
                null, 
                peekHeight, 
                false, 
                4, 
                4, 
                false
            )
                .enableTouchOutside(false)
                .setDisableUserActions(false)
                .setHiddenStates(5)
                .hideAfterSwipeToStart(false)
                .hideHandleBar(true)
                .setShowUserRequestButton(false)
                .setHideable(false)
        }
    }
}
