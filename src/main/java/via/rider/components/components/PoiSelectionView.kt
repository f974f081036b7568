/*
 * Shows the bottom sheet for a selected point of interest: a loading animation until an entity is
 * available, then its details, an optional website link and a pickup or drop-off confirm button.
 * The init block wires the view to activity-scoped PoiViewModel and AccessiblePoiViewModel and
 * collects two flows. A loaded detail result or a cleared selection redraws the sheet through
 * updateUI. A failed load queues an error dialog whose button dismisses the selection through the
 * trip state machine. On attach and after each redraw, the measured peek height goes to the
 * observer.
 */
package via.rider.components.components

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import hinwech.neumunster.R
import kotlinx.coroutines.launch
import via.rider.activities.BaseWebViewActivity
import via.rider.activities.GenericWebViewActivity
import via.rider.analytics.UserEngagementTracking
import via.rider.analytics.logs.trip.publictransport.PoiDetailsImpressionAnalyticsEvent
import via.rider.analytics.logs.trip.publictransport.PoiViewType
import via.rider.databinding.PoiSelectionBinding
import via.rider.features.accessible_poi.viewmodel.AccessiblePoiViewModel
import via.rider.features.dialog.DialogManagerProvider
import via.rider.features.dialog.models.ErrorDialogModel
import via.rider.features.poi.analytics.PoiInteractionAction
import via.rider.features.poi.analytics.PoiInteractionClickAnalyticsLog
import via.rider.features.poi.viewmodel.PoiViewModel
import via.rider.infra.logging.ViaLogger
import via.rider.repository.PoiDataRepository
import via.rider.repository.entities.PoiEntity
import via.rider.statemachine.TripStateMachine
import via.rider.statemachine.events.map.ClickDismissPoiSelectionAnimationFinishedEvent
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.viewaction.IntentViewActionPayload
import via.rider.util.UrlUtil
import via.rider.viewmodel.AddressesViewModel
import via.smvvm.ActionEvent
import via.smvvm.DataBindingView
import via.statemachine.Event

/**
 * The context has to be a FragmentActivity, because the init block casts it and fails otherwise.
 */
class PoiSelectionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    DataBindingView<PoiSelectionBinding, AddressesViewModel>(context, attrs, defStyleAttr) {
    companion object {
        private val logger = ViaLogger.getLogger(PoiSelectionView::class.java)
    }
    private val poiViewModel: PoiViewModel
    /**
     * Null until setOnViewHeightChangeObserver is called, so height reports made before then are
     * dropped.
     */
    private var viewHeightChangeObserver: Observer<Int>? = null
    private val accessiblePoiViewModel: AccessiblePoiViewModel

    /**
     * Read fresh on every access rather than stored, so updateUI always reflects the view model's
     * current selection.
     */
    private val poiEntity: PoiEntity?
        get() = poiViewModel.getSelectedPoiEntity()

    override fun getLayoutResourceId(): Int {
        return R.layout.poi_selection_layout
    }

    override fun bindViewModel(addressesViewModel: MutableLiveData<AddressesViewModel>?) {
            binding.setAddressesViewModel(addressesViewModel)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Reports the height on attach, so an observer set earlier does not wait for the next
        // updateUI. The measure call behind bottomSheetPeekHeight runs outside a layout pass, so
        // requestLayout schedules a normal one.
        viewHeightChangeObserver?.onChanged(bottomSheetPeekHeight)
        requestLayout()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    fun setOnViewHeightChangeObserver(observer: Observer<Int>) {
            viewHeightChangeObserver = observer
    }
    fun dismissPoiSheet(){
        poiViewModel.onDismissPoiButtonClick(this)
    }
    /**
     * Redraws from the view model's selected entity, not from any flow value, so it can be called
     * at any time. It ends by reporting the new peek height in both branches.
     */
    fun updateUI() {
        val selectionView = binding.poiLoadingView
        val bottomSheetContainer = binding.poiDetailsContainer
        val confirmationButton = binding.poiConfirmButton
        val poiEntity = poiEntity
        if (poiEntity == null) {
            bottomSheetContainer.visibility = View.GONE
            selectionView.visibility = View.VISIBLE
            selectionView.startLoadingAnimation()
        } else {
            selectionView.stopLoadingAnimation()
            selectionView.visibility = View.GONE
            bottomSheetContainer.visibility = View.VISIBLE
            confirmationButton.text = if (isSetOriginState) {
                resources.getString(R.string.poi_confirm_pickup)
            } else {
                resources.getString(R.string.poi_confirm_dropoff)
            }
            // Logged on every redraw that has an entity. The visible count adds image POIs and
            // text POIs in the visible map region; for example, 4 plus 2 gives 6.
            UserEngagementTracking.trackEvent(
                PoiDetailsImpressionAnalyticsEvent(
                    poiEntity = poiEntity,
                    poiViewType = PoiViewType.Static,
                    tripStateMachineState = TripStateMachine.instance.state,
                    visiblePoiCount = PoiDataRepository.getPoiLocationsInVisibleRegion().size
                            + PoiDataRepository.getTextPoiLocationsInVisibleRegion().size
                )
            )
            binding.poiTypeName.text = poiEntity.poiTypeConfiguration?.displayName
            binding.poiTitle.text = poiEntity.title

            poiEntity.description?.takeIf { it.isNotEmpty() }?.let { description ->
                binding.poiDescriptionContainer.visibility = View.VISIBLE
                binding.poiDescription.text = description
            } ?: run {
                binding.poiDescriptionContainer.visibility = View.GONE
            }

            accessiblePoiViewModel.bindPoi(poiEntity)
            // The listener captures this entity, and a later redraw replaces it, so the button
            // opens the URL of the POI shown last.
            binding.poiAccessibilityButton.setOnClickListener { openAccessibilityUrl(poiEntity) }

            val linkUrl = poiEntity.linkUrl
            val linkTitle = poiEntity.linkTitle
            val confirmationButtonParams = confirmationButton.layoutParams as ViewGroup.MarginLayoutParams
            // The link button and the confirm margins change together. With a link, the confirm
            // button sits spacer_18 below it; without one, it gets spacer_32 above. The bottom
            // margin is spacer_32 in both cases.
            if (!TextUtils.isEmpty(linkUrl)) {
                val snackbarTitle = resources.getString(R.string.poi_info_link_button_title)
                if (TextUtils.isEmpty(linkTitle)) {
                    binding.poiLinkButton.text = snackbarTitle
                } else {
                    binding.poiLinkButton.text = linkTitle
                }
                // The raw linkTitle is passed on, so the web view gets a null or empty title
                // whenever the button fell back to the default text.
                binding.poiLinkButton.setOnClickListener { openPoiLink(linkUrl, poiEntity, linkTitle) }
                binding.poiLinkButton.visibility = View.VISIBLE
                confirmationButtonParams.setMargins(0, resources.getDimensionPixelOffset(R.dimen.spacer_18), 0, resources.getDimensionPixelOffset(R.dimen.spacer_32))
            } else {
                binding.poiLinkButton.visibility =  View.GONE
                confirmationButtonParams.setMargins(0, resources.getDimensionPixelOffset(R.dimen.spacer_32), 0, resources.getDimensionPixelOffset(R.dimen.spacer_32))
            }
            // setMargins changed the params object in place, and assigning it back makes the
            // button request a new layout so the margins take effect.
            confirmationButton.layoutParams = confirmationButtonParams
        }
            viewHeightChangeObserver?.onChanged(bottomSheetPeekHeight)
        }

    private val isSetOriginState: Boolean
        get() = (viewModel.getCurrentState() is SetOriginState)

    val bottomSheetPeekHeight : Int
        get() {
            val containerView: LinearLayout = binding.poiSelectionMain
        return measureHeight(containerView)
    }

    private fun openPoiLink(url: String?, poi: PoiEntity, linkTitle: String?) {
        if (UrlUtil.isValidUrl(url)) {
            val visitWebsite = PoiInteractionAction.VISIT_WEBSITE.analyticsName
            UserEngagementTracking.trackEvent(PoiInteractionClickAnalyticsLog(poi, visitWebsite))
            // Opens the link in the in-app web view
            val openWebsite = object : Intent(context, GenericWebViewActivity::class.java) {
                init {
                    putExtra(BaseWebViewActivity.EXTRA_URL_TO_LOAD, url)
                    putExtra(BaseWebViewActivity.EXTRA_ACTIVITY_TITLE, linkTitle)
                }
            }
            // The intent goes out as an action event through the addresses view model instead of
            // being started here, unlike the accessibility link below.
            viewModel.sendActionEvent(ActionEvent("start_activity", IntentViewActionPayload(openWebsite, 19)))
        } else {
            logger.warning("Couldn't open link, url is invalid: $url")
        }
    }

    /**
     * A null result is ignored. A Result is either a success or a failure, so exactly one branch
     * runs. A success redraws from the selected entity even when its own value is null.
     */
    private fun onResult(result: Result<PoiEntity?>?) {
        result?.run {
            if (isSuccess) {
                onPoiLoadSuccess()
            }
            if (exceptionOrNull() != null) {
                showErrorDialog()
            }
        }
    }

    private fun onPoiLoadSuccess() {
        updateUI()
    }

    private fun showErrorDialog(){
        val dialogManager = DialogManagerProvider.ACCESSOR.dialogManagerFor(context)
        dialogManager.enqueueDialog(
            ErrorDialogModel(
                dialogTag = "ride_cancellation_dialog",
                errorMessage = context.getString(via.rider.infra.R.string.error_server),
                errorButtonText = context.getString(
                    R.string.ok
                ),
                errorCallback = { dismissPoiSelection() }
            )
        )

    }

    private fun openAccessibilityUrl(poi: PoiEntity) {
        accessiblePoiViewModel.trackInfoClick(poi, isSetOriginState)
        // Opened through the context with ACTION_VIEW, so an external app handles it instead of
        // the in-app web view.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(poi.accessibilityURL))
        context.startActivity(intent)
    }

    private fun dismissPoiSelection() {
        TripStateMachine.instance.dispatch(
            Event.Builder(
                ClickDismissPoiSelectionAnimationFinishedEvent::class.java
            )
        )

        poiViewModel.cleanSelectedPoiMarker()
    }

    /** The sheet spans the screen width. */
    private val viewWidth: Int
        get() = resources.displayMetrics.widthPixels

    /** The peek never takes more than half of the screen height. */
    private val maxViewHeight: Int
        get() = resources.displayMetrics.heightPixels / 2

    // Measures the view at the full width with the height capped, giving the peek height
    private fun measureHeight(view: View): Int {
        // Example: on a 1080 by 2400 screen the width is fixed at 1080 and the height is capped at
        // 1200, so content wanting 1500 pixels reports at most 1200.
        view.measure(
            View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(maxViewHeight, View.MeasureSpec.AT_MOST)
        )
        return view.measuredHeight
    }

    init {
        // Both view models come from ViewModelProvider on the activity, so they are scoped to the
        // activity and outlive this view.
        val activity = context as FragmentActivity
        poiViewModel = ViewModelProvider(activity).get(
            PoiViewModel::class.java
        )
        accessiblePoiViewModel = ViewModelProvider(activity).get(
            AccessiblePoiViewModel::class.java
        )
        binding.setAccessiblePoiViewModel(accessiblePoiViewModel)
        binding.setPoiViewModel(poiViewModel)
        binding.setLifecycleOwner(activity)
        // Both collectors run in the activity's lifecycleScope, so they keep running until the
        // activity is destroyed, not only while this view is attached.
        activity.lifecycleScope.launch {
            poiViewModel.getPoiDetailsState().collect { result ->
                onResult(result)
            }
        }
        activity.lifecycleScope.launch {
            // Only an explicit false redraws; true or null do nothing here, and loaded details
            // arrive through getPoiDetailsState instead.
            poiViewModel.getHasSelectionFlow().collect { hasSelection ->
                if (hasSelection == false) {
                    updateUI()
                }
            }
        }
    }
}
