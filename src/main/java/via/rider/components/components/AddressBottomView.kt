/*
 * Bottom sheet for the address screen that hosts a POI selection view and keeps the sheet's peek
 * height and the map padding in step with that view's height. setCurrentViewType drives the flow.
 * For POI_SELECTION it builds the sheet content and registers a one-shot back handler with the
 * hosting RiderActivity. In every case it then asks the view model to update the sheet height.
 * Height changes reported by the POI view flow through updatePeekHeight to the sheet and to
 * UpdateMapPaddingInteractor. getDimensions reports a real bottom inset only when the trip state
 * machine is idle, not in set-on-map mode, and addresses are animating visible.
 */
package via.rider.components.components

import javax.inject.Inject
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.MutableLiveData
import com.google.android.material.bottomsheet.BottomSheetBehavior
import hinwech.neumunster.R
import via.rider.activities.RiderActivity
import via.rider.databinding.AddressBottomBinding
import via.rider.features.common.use_case.UpdateMapPaddingInteractor
import via.rider.infra.logging.ViaLogger
import via.rider.interfaces.BottomSheetStateListener
import via.rider.statemachine.AnimatedVisibility
import via.rider.statemachine.TripStateMachine
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.interfaces.SetOnMapInterface
import via.rider.viewmodel.AddressesViewModel
import via.smvvm.dimensions.DimensionType
import via.smvvm.dimensions.ViewDimension

class AddressBottomView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HiltInjectedView<AddressBottomBinding, AddressesViewModel>(context, attrs, defStyleAttr), BottomSheetStateListener {

    @Inject
    lateinit var updateMapPaddingInteractor: UpdateMapPaddingInteractor

    /**
     * Created in initView; setViewModel and setCurrentViewType read it, so calling either one
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var poiSelectionView: PoiSelectionView
    private var viewType: ViewType? = null
    /**
     * Set to true when the peek height changes or the sheet reaches STATE_EXPANDED; nothing in
     * this class sets it back to false.
     */
    private var expanded = false
    /**
     * Last peek height applied through updatePeekHeight, kept so that a repeated value is skipped;
     * it starts at 0.
     */
    private var currentPeekHeight = 0

    val currentViewType: ViewType?
        get() = viewType

    val bottomSheetState: Int
        get() = binding.bottomSheetView.state

    /** Collapses the sheet to its peek height. */
    fun collapse() {
        binding.bottomSheetView.setSheetState(BottomSheetBehavior.STATE_COLLAPSED)
    }

    private fun createPoiSelectionView() {
        poiSelectionView = PoiSelectionView(context).apply {
            // Every height change the POI view reports is routed to updatePeekHeight.
            setOnViewHeightChangeObserver {
                updatePeekHeight(it)
            }
        }
    }

    private fun showPoiSelectionInBottomSheet() {
        poiSelectionView.updateUI()
        val peekHeight = poiSelectionView.bottomSheetPeekHeight
        logger.debug("showPoiSelectionViewInBottomSheet, peekHeight = $peekHeight")
        if (peekHeight > 0) {
            // The chained calls make the sheet non-hideable, stop user actions and automatic state
            // changes, and use a transparent outside-touch color.
            binding.bottomSheetView.showView(poiSelectionView, null, peekHeight, false, 4, 4, false)
                .slide(false)
                .setTouchOutsideColor(R.color.transparent)
                .inBottomSheet()
                .setHiddenStates(5)
                .hideWhenEmpty(false)
                .setHideable(false)
                .shouldChangeState(false)
                .setDisableUserActions(true)
        }
    }

    private fun setPeekHeight(peekHeight: Int) {
        logger.debug("setPeekHeight, peekHeight = $peekHeight")
        this.currentPeekHeight = peekHeight
    }

    private fun updatePeekHeight(peekHeight: Int) {
        // Example: with currentPeekHeight 300, a report of 300 or 0 is ignored. A report of 420
        // sets the sheet's peek height to 420, stores it, marks expanded and sends 420 to the map
        // padding interactor.
        if (peekHeight > 0 && peekHeight != this.currentPeekHeight) {
            logger.debug("updatePeekHeight peekHeight = $peekHeight")
            binding.bottomSheetView.setPeekHeight(peekHeight)
            setPeekHeight(peekHeight)
            expanded = true

            logger.debug("Sending UpdateMapPaddingEvent with peekHeight = $peekHeight")
            updateMapPaddingInteractor(peekHeight)
        }
    }

    override fun onBottomSheetStateChanged(bottomSheet: View, newState: Int) {
        // The base handling runs first. A STATE_EXPANDED transition then sets expanded, and the
        // view model is told of every new state, not just expansion.
        super.onBottomSheetStateChanged(bottomSheet, newState)
        logger.debug("onBottomSheetStateChanged, newState = $newState")
        if (newState == BottomSheetBehavior.STATE_EXPANDED) {
            expanded = true
        }
        viewModel?.onBottomSheetStateChanged(newState)
    }

    override fun getDimensions(): List<ViewDimension> {
        val currentState = TripStateMachine.getInstance().state
        // The cast assumes the bound view model is an AddressesViewModel. A null LiveData value is
        // not ANIMATE_VISIBLE, so it falls to the zero branch.
        val addressesVisibilityLiveData = (viewModel as AddressesViewModel).getAddressesVisibilityLiveData()
        val addressesAnimatedVisibility = addressesVisibilityLiveData.value

        return if(currentState is IdleState && currentState !is SetOnMapInterface &&
            addressesAnimatedVisibility == AnimatedVisibility.ANIMATE_VISIBLE) {
            val width = measuredWidth
            // The reported height is the sheet's peek height including its sticky bottom view;
            // currentPeekHeight is only logged here.
            val bottomHeight = peekHeight
            logger.debug("getDimensions, peekHeight = $currentPeekHeight"
                + " bottomHeight: $bottomHeight"
                + " animatedVisibility: $addressesAnimatedVisibility")
            listOf(
                ViewDimension(AddressBottomView::class.java, DimensionType.BOTTOM, bottomHeight, width))
        } else {
            // Outside that state a zero-sized BOTTOM entry is still returned, so the list always
            // holds exactly one dimension for this view.
            listOf(ViewDimension(AddressBottomView::class.java, DimensionType.BOTTOM, 0, 0))
        }
    }

    override fun getLayoutResourceId(): Int = R.layout.address_bottom_layout

    val peekHeight: Int
        get() = binding.bottomSheetView.peekHeightIncludingStickBottomView

    override fun initView() {
        createPoiSelectionView()
        binding.bottomSheetView.setContentCallback(this)
    }

    override fun bindViewModel(addressesViewModel: MutableLiveData<AddressesViewModel>?) {
        binding.setAddressesViewModel(addressesViewModel)
    }

    override fun setViewModel(viewModel: MutableLiveData<AddressesViewModel>) {
        super.setViewModel(viewModel)
        // The POI view receives the same LiveData holder, so both views observe the same view
        // model.
        poiSelectionView.setViewModel(viewModel)
    }

    fun setCurrentViewType(viewType: ViewType?) {
        this.viewType = viewType

        if (viewType == ViewType.POI_SELECTION) {
            showPoiSelectionInBottomSheet()
            val context = context
            // The back handler is registered only when the context is a RiderActivity; other hosts
            // get no back handling from this view.
            if (context is RiderActivity) {
                val onBackPressedCallback = backPressedCallback
                context.onBackPressedDispatcher.addCallback(onBackPressedCallback)
            }
        }

        (viewModel as AddressesViewModel).updateBottomSheetHeight()
    }

    enum class ViewType {
        POI_SELECTION
    }

    /**
     * Enabled from creation. On its first back press it dismisses the POI sheet and unregisters
     * itself, so later presses pass to other callbacks on the dispatcher.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            poiSelectionView.dismissPoiSheet()
            remove()
        }
    }

    companion object {
        private val logger: via.rider.infra.logging.ViaLogger = ViaLogger.getLogger(AddressBottomView::class.java)
    }
}
