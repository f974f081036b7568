/*
 * Runs the booking details step, where a rider picks a travel reason from a wheel picker and types
 * pickup and dropoff notes, each in its own collapsible section. configureDetailsStep reads two
 * feature toggles, collapses both sections, optionally clears old data, and hands onStepShown to
 * the base class's handleFlowStep, which leads to applyStepVisibility. Travel reasons arrive
 * through TravelReasonViewModel's progress, response and error observers. Results and failures go
 * to the TripStateMachine by default, or to the callbacks given to setErrorAndBackCallbacks. Title
 * taps made while the soft keyboard is open are held back and replayed once it closes, and the
 * host hears about next-button state and height changes through two observers it registers.
 */
package via.rider.components.details

import android.animation.LayoutTransition
import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.android.gms.maps.model.LatLng

import hinwech.neumunster.R

import java.util.Collections

import via.analytics.events.EventType
import via.rider.AppComponent
import via.rider.analytics.legacy.LegacyAnalyticsEvent
import via.rider.components.CheckableImageView
import via.rider.components.CustomTypefaceSpan
import via.rider.components.booking.BookingStepView
import via.rider.components.tracking.BookingFlowTrackingHeaderView
import via.rider.components.tracking.BookingFlowTrackingStep
import via.rider.databinding.BookingTravelReasonsBinding
import via.rider.features.splash.usecase.entry_points.FeatureToggleEntryPoint
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint
import via.rider.frontend.entity.ride.TravelReasonDetails
import via.rider.frontend.response.TravelReasonResponse
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.AccessibilityUtils
import via.rider.infra.utils.ActivityUtil
import via.rider.infra.utils.KeyboardUtils
import via.rider.repository.TravelReasonRepository
import via.rider.statemachine.TripStateMachine
import via.rider.statemachine.events.proposal.preschedule.PrescheduleTravelReasonResponseEvent
import via.rider.statemachine.events.proposal.preschedule.error.TravelReasonErrorEvent
import via.rider.util.FontUtils
import via.rider.util.KeyboardVisibilityUtils
import via.rider.util.TextFormatUtils
import via.statemachine.Event

/**
 * Acts as the click listener for both section title rows, and as a keyboard visibility listener so
 * a held-back title tap can be replayed.
 */
class BookingTravelReasonsView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) :
  BookingStepView(context, attrs, defStyleAttr), View.OnClickListener,
  KeyboardVisibilityUtils.KeyboardVisibilityListener {

  /**
   * Inflated in init and attached to this view, so it is ready before initListeners or any public
   * method runs.
   */
  private lateinit var binding: BookingTravelReasonsBinding
  /**
   * Obtained from the hosting FragmentActivity, so every view of this class in that activity
   * shares one instance; the context must be a FragmentActivity or the cast in init throws.
   */
  private lateinit var viewModel: TravelReasonViewModel

  /**
   * Last reason picked in the wheel picker; null means none yet, which keeps isStepComplete false
   * while the travel reason toggle is on.
   */
  var travelReason: TravelReasonDetails? = null
  private var enableNextButtonObserver: Observer<Boolean>? = null
  /**
   * Set together with clickAwaitingKeyboardClose in onClick and cleared in onDetachedFromWindow
   * and handlePendingClick.
   */
  private var pendingClickedView: View? = null
  private var clickAwaitingKeyboardClose = false
  private var viewHeightChangeObserver: Observer<Unit>? = null
  /**
   * Stays false until setErrorAndBackCallbacks is called; when true, errors and back presses go to
   * the callbacks, no preschedule event is dispatched, and the header gets a generic setup.
   */
  private var usesExternalCallbacks = false
  /**
   * Both callbacks default to no-ops, so calling them before setErrorAndBackCallbacks does
   * nothing.
   */
  private var onError: (Exception) -> Unit = {}
  private var onBackPress: () -> Unit = {}

  override val step: BookingFlowTrackingStep
    get() = BookingFlowTrackingStep.DETAILS

  override val flowTrackingHeader: BookingFlowTrackingHeaderView
    get() = binding.flowTrackingHeader

  init {
    // The binding is created before initListeners because every listener is attached to a view
    // inside it.
    binding = BookingTravelReasonsBinding.inflate(LayoutInflater.from(context), this, true)
    viewModel = ViewModelProvider(this.context as FragmentActivity).get(TravelReasonViewModel::class.java)
    initListeners()
  }

  /**
   * Drops the selection and the picker items, restores the default title and subtitle, and empties
   * both notes fields. It then tells the host the step is incomplete when the travel reason toggle
   * is on, and drops the stored notes last.
   */
  private fun clearTravelReasonData() = with(binding) {
    travelReason = null
    vBookingDetailsTravelReasonContent.travelReasonsWheelPicker.setItems(emptyList())
    vBookingDetailsTravelReasonTitle.tvTravelReasonTitle.text = context.getString(R.string.travel_reason)
    updateTravelReasonSubtitle(false)
    vBookingDetailsNotesContent.cetNotesPickup.text = null
    vBookingDetailsNotesContent.cetNotesDropoff.text = null
    notifyNextButtonState()
    AppComponent.getInstance().getNotesRepository().drop()
  }

  /**
   * Passed to handleFlowStep as the callback that runs once the base class shows this step.
   */
  private fun onStepShown(
    showTravelReasonPopup: Boolean,
    pickupAndDropoffNotesEnabled: Boolean,
    isFirstStep: Boolean
  ) {
    applyStepVisibility(showTravelReasonPopup, pickupAndDropoffNotesEnabled)
  }

  /**
   * With the travel reason toggle on, this subscribes to the view model and shows the reason
   * title, and the progress observer then drives the skeleton. With it off, the skeleton is
   * hidden. If notes are enabled, the preschedule event is sent right away, since no reasons
   * response will arrive to send it.
   */
  private fun applyStepVisibility(
    showTravelReasonPopup: Boolean,
    pickupAndDropoffNotesEnabled: Boolean
  ) {
    if (showTravelReasonPopup) {
      observeTravelReasons()
      binding.vBookingDetailsTravelReasonTitle.rlTravelReasonTitle.visibility = View.VISIBLE
    } else {
      setProgressVisible(false)
      binding.vBookingDetailsTravelReasonTitle.rlTravelReasonTitle.visibility = View.GONE
      if (pickupAndDropoffNotesEnabled) {
        binding.svDetailsMain.visibility = View.VISIBLE
        dispatchPrescheduleEvent()
      }
    }

    // In external-callback mode the header is reset by hand and its back button calls
    // invokeBackPress; otherwise the base class sets the header texts.
    if (usesExternalCallbacks) {
      flowTrackingHeader.apply {
        resetProgress()
        setTitleText(context.getString(BookingFlowTrackingStep.DETAILS.titleId))
        setupBackButton(::invokeBackPress, "DETAILS")
        visibility = View.VISIBLE
      }
    } else {
      setInitialHeaderTexts()
    }

    binding.vBookingDetailsNotesTitle.rlNotesTitle.visibility =
      if (pickupAndDropoffNotesEnabled) View.VISIBLE else View.GONE
    updateNotesTitle()
    restoreNotesText()
    // Sent after every visibility change above so the host can re-measure.
    viewHeightChangeObserver?.onChanged(Unit)
  }

  private fun observeTravelReasons() = with(viewModel) {
    // The context doubles as LifecycleOwner, so the observers stop with the activity's lifecycle;
    // new observer instances are built on each call.
    observe(context as LifecycleOwner, getProgressObserver(), getResponseObserver(), getErrorObserver())
  }

  private fun routeTitleClick(v: View) {
    // Accepts the id of either the clickable row or the root of its include; any other id is
    // ignored.
    when (v.id) {
      R.id.rlNotesTitle, R.id.vBookingDetailsNotesTitle -> expandSection(NOTES_SECTION)
      R.id.rlTravelReasonTitle, R.id.vBookingDetailsTravelReasonTitle -> expandSection(TRAVEL_REASON_SECTION)
    }
  }

  /**
   * collapse = true forces the section closed. false toggles it, so tapping an already open
   * section closes it. The checked selector flips together with visibility, and the two stay in
   * step because configureDetailsStep starts both closed and unchecked.
   */
  private fun toggleTravelReasonContent(collapse: Boolean) = with(binding) {
    if (collapse) {
      vBookingDetailsTravelReasonContent.llTravelReasonContent.visibility = View.GONE
      vBookingDetailsTravelReasonTitle.civTravelReasonSelector.isChecked = false
    } else {
      vBookingDetailsTravelReasonContent.llTravelReasonContent.visibility =
        if (vBookingDetailsTravelReasonContent.llTravelReasonContent.visibility == View.VISIBLE) View.GONE else View.VISIBLE
      if (vBookingDetailsTravelReasonContent.llTravelReasonContent.visibility == View.VISIBLE) {
        // On opening, the picker's current selection is set as its default selection.
        vBookingDetailsTravelReasonContent.travelReasonsWheelPicker.setDefaultSelection(
          vBookingDetailsTravelReasonContent.travelReasonsWheelPicker.getSelectedItem()
        )
      }
      vBookingDetailsTravelReasonTitle.civTravelReasonSelector.isChecked =
        !vBookingDetailsTravelReasonTitle.civTravelReasonSelector.isChecked
    }
    updateSectionAccessibility(
      vBookingDetailsTravelReasonTitle.civTravelReasonSelector,
      vBookingDetailsTravelReasonTitle.rlTravelReasonTitle,
      vBookingDetailsTravelReasonTitle.tvTravelReasonTitle,
      vBookingDetailsTravelReasonTitle.tvTravelReasonSubtitle
    )
  }

  /**
   * Same toggle rules as toggleTravelReasonContent, applied to the notes section, with the
   * resulting checked state logged.
   */
  private fun toggleNotesSection(collapse: Boolean) = with(binding) {
    if (collapse) {
      vBookingDetailsNotesContent.llNotesContent.visibility = View.GONE
      vBookingDetailsNotesTitle.civNotesSelector.isChecked = false
    } else {
      vBookingDetailsNotesContent.llNotesContent.visibility =
        if (vBookingDetailsNotesContent.llNotesContent.visibility == View.VISIBLE) View.GONE else View.VISIBLE
      vBookingDetailsNotesTitle.civNotesSelector.isChecked = !vBookingDetailsNotesTitle.civNotesSelector.isChecked
    }
    logger.debug("notesClicked civNotesSelector.isChecked " + vBookingDetailsNotesTitle.civNotesSelector.isChecked)
    updateSectionAccessibility(
      vBookingDetailsNotesTitle.civNotesSelector,
      vBookingDetailsNotesTitle.rlNotesTitle,
      vBookingDetailsNotesTitle.tvNotesTitle,
      vBookingDetailsNotesTitle.tvSubtitle
    )
  }

  /**
   * Makes the two sections work like an accordion: the chosen one toggles and the other is forced
   * closed. If notes are open and the reason title is tapped, reasons open and notes close; a
   * second tap on the reason title closes reasons, and notes stay closed.
   */
  private fun expandSection(section: Int) {
    when (section) {
      TRAVEL_REASON_SECTION -> {
        toggleTravelReasonContent(false)
        toggleNotesSection(true)
      }

      NOTES_SECTION -> {
        toggleNotesSection(false)
        toggleTravelReasonContent(true)
      }
    }
    viewHeightChangeObserver?.onChanged(Unit)
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // Paired with removeListener in onDetachedFromWindow, so keyboard events are only heard while
    // the view is attached.
    KeyboardVisibilityUtils.addListenerToView(this, this)
  }

  override fun onClick(v: View?) {
    v?.let {
      // While the IME is showing, the tap is not routed now; hiding the keyboard leads to
      // onVisibilityChanged, which replays it.
      if (isKeyboardVisible(this)) {
        // Remember the click so it can be replayed once the keyboard has closed
        clickAwaitingKeyboardClose = true
        pendingClickedView = it
        KeyboardUtils.hideKeyboard(context, it)
      } else {
        routeTitleClick(it)
      }
    }
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    KeyboardVisibilityUtils.removeListener(this)
    // Pending state is wiped so a view that is later reattached cannot replay a tap from before.
    pendingClickedView = null
    clickAwaitingKeyboardClose = false
  }

  fun setEnableNextButtonObserver(observer: Observer<Boolean>) {
    enableNextButtonObserver = observer
    // Pushes the current completeness at once, so a newly registered host does not wait for the
    // next change.
    notifyNextButtonState()
  }

  fun setOnViewHeightChangeObserver(observer: Observer<Unit>) {
    viewHeightChangeObserver = observer
  }

  private fun isKeyboardVisible(view: View): Boolean {
    // Reads IME visibility from the root window insets of the given view.
    return WindowInsetsCompat.toWindowInsetsCompat(view.rootWindowInsets).isVisible(WindowInsetsCompat.Type.ime())
  }

  private fun dispatchPrescheduleEvent() {
    // Used both when only notes are shown and when a reasons response arrives; it does nothing in
    // external-callback mode.
    if (!usesExternalCallbacks) {
      TripStateMachine.getInstance().dispatch(Event.Builder(PrescheduleTravelReasonResponseEvent::class.java))
    }
  }

  private fun getResponseObserver(): Observer<TravelReasonResponse> {
    // The event is dispatched before the picker is filled; a null list leaves the picker's items
    // unchanged.
    return Observer { response ->
      dispatchPrescheduleEvent()
      response.travelReasonDetailsList?.let { binding.vBookingDetailsTravelReasonContent.travelReasonsWheelPicker.setItems(it) }
    }
  }

  private fun getErrorObserver(): Observer<Exception> {
    // Hides the whole travel reason section, then reports the exception to onError or as a
    // TravelReasonErrorEvent payload, depending on the mode.
    return Observer { error ->
      logger.warning("Failed to get travel reasons response", error)
      with(binding) {
        vBookingDetailsTravelReasonTitle.rlTravelReasonTitle.visibility = View.GONE
        vBookingDetailsTravelReasonContent.llTravelReasonContent.visibility = View.GONE
      }
      if (usesExternalCallbacks) {
        onError(error)
      } else {
        TripStateMachine.getInstance().dispatch(Event.Builder(TravelReasonErrorEvent::class.java).setPayload(error))
      }
    }
  }

  private fun getProgressObserver(): Observer<Boolean> {
    // true shows the shimmering skeleton in place of the content; false restores the content.
    return Observer { visible -> setProgressVisible(visible) }
  }

  override fun onVisibilityChanged(isOpen: Boolean, availableHeight: Int): Boolean {
    // Once the keyboard has closed, replay the title click that was held back
    if (!isOpen && clickAwaitingKeyboardClose && pendingClickedView != null) {
      // The flag is cleared before scheduling, so further keyboard-closed events during the 10 ms
      // delay cannot queue a second replay.
      clickAwaitingKeyboardClose = false
      ActivityUtil.scheduleOnMainThread({ handlePendingClick() }, 10L)
    }

    return false
  }

  private fun notifyNextButtonState() {
    // Does nothing until setEnableNextButtonObserver has been called.
    enableNextButtonObserver?.onChanged(isStepComplete())
  }

  fun setAddresses(
    originAddress: String?,
    destinationAddress: String?,
    originLatLng: LatLng?,
    destinationLatLng: LatLng?
  ) {
    // Each address view is filled, or hidden when its address is absent, through
    // TextFormatUtils.setTextOrHide.
    TextFormatUtils.setTextOrHide(originAddress, binding.vBookingDetailsNotesContent.tvNotesPickupAddress)
    TextFormatUtils.setTextOrHide(destinationAddress, binding.vBookingDetailsNotesContent.tvNotesDropoffAddress)

    // These coordinate properties are not declared here, so they come from BookingStepView.
    this.originLatLng = originLatLng
    this.destinationLatLng = destinationLatLng
  }

  fun isSkeletonVisible(): Boolean {
    // True exactly while setProgressVisible(true) is in effect.
    return binding.detailsSkeletonView.visibility == View.VISIBLE
  }

  override fun setProgressVisible(visible: Boolean) {
    with(binding) {
      // Content and skeleton always have opposite visibility, and the shimmer runs only while the
      // skeleton shows.
      svDetailsMain.visibility = if (visible) View.GONE else View.VISIBLE
      detailsSkeletonView.visibility = if (visible) View.VISIBLE else View.GONE

      if (visible) {
        detailsSkeletonView.startShimmer()
      } else {
        detailsSkeletonView.stopShimmer()
      }
    }
    viewHeightChangeObserver?.onChanged(Unit)
  }

  fun showDetailsStep(clearData: Boolean, isFirstStep: Boolean) {
    // isFirstStep also serves as makeTimeslotsMethodsRequest, so showDetailsStep(true, true)
    // becomes configureDetailsStep(true, true, true).
    configureDetailsStep(clearData, isFirstStep, isFirstStep)
  }

  fun configureDetailsStep(
    clearData: Boolean,
    isFirstStep: Boolean,
    makeTimeslotsMethodsRequest: Boolean
  ) {
    visibility = View.VISIBLE
    // Both toggles are read once and captured by the lambda below, so a toggle change before the
    // callback runs is not seen.
    val showTravelReasonPopup = FeatureToggleEntryPoint.resolve().getLocalFeatureToggleRepository().isShowTravelReasonPopup
    val pickupAndDropoffNotesEnabled =
      FeatureToggleEntryPoint.resolve().getLocalFeatureToggleRepository().isPickupAndDropoffNotesEnabled

    with(binding) {
      // Both sections start collapsed and unchecked, keeping the toggle methods' flip logic in
      // step with visibility.
      vBookingDetailsTravelReasonTitle.civTravelReasonSelector.isChecked = false
      vBookingDetailsNotesTitle.civNotesSelector.isChecked = false
      vBookingDetailsTravelReasonContent.llTravelReasonContent.visibility = View.GONE
      vBookingDetailsNotesContent.llNotesContent.visibility = View.GONE
      if (clearData) {
        clearTravelReasonData()
      }
      // Run after the reset so TalkBack announces both sections as collapsed.
      updateSectionAccessibility(
        vBookingDetailsTravelReasonTitle.civTravelReasonSelector,
        vBookingDetailsTravelReasonTitle.rlTravelReasonTitle,
        vBookingDetailsTravelReasonTitle.tvTravelReasonTitle,
        vBookingDetailsTravelReasonTitle.tvTravelReasonSubtitle
      )
      updateSectionAccessibility(
        vBookingDetailsNotesTitle.civNotesSelector,
        vBookingDetailsNotesTitle.rlNotesTitle,
        vBookingDetailsNotesTitle.tvNotesTitle,
        vBookingDetailsNotesTitle.tvSubtitle
      )
    }

    handleFlowStep(
      isFirstStep,
      { isFirstStep -> onStepShown(showTravelReasonPopup, pickupAndDropoffNotesEnabled, isFirstStep) },
      makeTimeslotsMethodsRequest,
      false
    )
  }

  fun setErrorAndBackCallbacks(onError: (Exception) -> Unit, onBackPressCallback: () -> Unit) {
    // There is no way to clear this flag, and it must be set before the step is shown for
    // applyStepVisibility to use the callback-mode header.
    usesExternalCallbacks = true
    this.onError = onError
    this.onBackPress = onBackPressCallback
  }

  fun isStepComplete(): Boolean {
    val showTravelReasonPopup = FeatureToggleEntryPoint.resolve().getLocalFeatureToggleRepository().isShowTravelReasonPopup
    // With the toggle off the step always counts as complete; with it on, it is complete only
    // after a reason is picked.
    return !showTravelReasonPopup || travelReason != null
  }

  private fun restoreNotesText() {
    val notesRepository = AppComponent.getInstance().getNotesRepository()
    // setText fires the text watchers added in initListeners, so they also receive the restored
    // text.
    binding.vBookingDetailsNotesContent.cetNotesPickup.setText(notesRepository.getPickupNotes())
    binding.vBookingDetailsNotesContent.cetNotesDropoff.setText(notesRepository.getDropoffNotes())
  }

  private fun initListeners() {
    // Animations are skipped while voice-over is on. DISAPPEARING is disabled, so collapsing is
    // instant and only appearing animates; the two containers share one transition object.
    if (!AccessibilityUtils.isVoiceOverEnabled()) {
      val itemLayoutTransition = LayoutTransition().apply {
        disableTransitionType(LayoutTransition.DISAPPEARING)
      }
      binding.llDetailsContainer.layoutTransition = itemLayoutTransition
      binding.svDetailsMain.layoutTransition = itemLayoutTransition
    }

    clickAwaitingKeyboardClose = false
    pendingClickedView = null

    binding.vBookingDetailsTravelReasonTitle.rlTravelReasonTitle.setOnClickListener(this)
    // A pick sends an analytics event, saves the reason type in TravelReasonRepository, updates
    // the title and subtitle, stores the pick, and enables next. Passing true directly matches
    // isStepComplete, because travelReason is now non-null.
    binding.vBookingDetailsTravelReasonContent.travelReasonsWheelPicker.setOnTravelReasonSelectionListener(object : TravelReasonsWheelPicker.SelectionListener {
      override fun onTravelReasonSelected(travelReason: TravelReasonDetails) {
        AnalyticsEntryPoint.get().analyticsTracker().track(LegacyAnalyticsEvent("travel_reason_click", EventType.Transaction, Collections.singletonMap("travel_reason_click", travelReason.travelReasonType)))
        TravelReasonRepository.getInstance(context).save(travelReason.travelReasonType)
        updateTravelReasonTitle(travelReason)
        updateTravelReasonSubtitle(true)
        this@BookingTravelReasonsView.travelReason = travelReason
        enableNextButtonObserver?.onChanged(true)
      }
    })

    binding.vBookingDetailsNotesTitle.rlNotesTitle.setOnClickListener(this)

    val notesRepository = AppComponent.getInstance().getNotesRepository()
    // Each notes field gets its own watcher built on the same notes repository that
    // restoreNotesText reads.
    binding.vBookingDetailsNotesContent.cetNotesPickup.addTextChangedListener(PickupNotesWatcher(notesRepository))
    binding.vBookingDetailsNotesContent.cetNotesDropoff.addTextChangedListener(DropoffNotesWatcher(notesRepository))
  }

  /**
   * Appends the optional label to the notes title and gives that label the regular typeface, the
   * primary color and a fixed pixel size. With a title "Notes" and label "(optional)", the span
   * runs from index 6 to 16. Any failure is logged and the previous title stays.
   */
  private fun updateNotesTitle() {
    try {
      val title = context.getString(R.string.notes_title)
      val optional = context.getString(R.string.optional)
      val text = "$title $optional"
      val spannable = SpannableStringBuilder(text)
      val optionalStart = text.indexOf(optional)
      val optionalEnd = optionalStart + optional.length

      spannable.setSpan(
        CustomTypefaceSpan(FontUtils.getTypeface(context, R.string.typeface_regular)),
        optionalStart,
        optionalEnd,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
      )
      spannable.setSpan(
        ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimary)),
        optionalStart,
        optionalEnd,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
      )
      spannable.setSpan(
        AbsoluteSizeSpan(context.resources.getDimensionPixelSize(R.dimen.optional_text_size)),
        optionalStart,
        optionalEnd,
        Spannable.SPAN_INCLUSIVE_INCLUSIVE
      )
      binding.vBookingDetailsNotesTitle.tvNotesTitle.text = spannable
    } catch (e: Exception) {
      logger.warning("Failed to updateNotesTitle", e)
    }
  }

  /**
   * Builds "title reason" and sets the reason part in the regular typeface. With "Reason:" and
   * "Work", the span covers index 8 to 12. A null reason text makes the !! throw, which is caught
   * and logged, so the title stays as it was.
   */
  private fun updateTravelReasonTitle(travelReasonDetails: TravelReasonDetails) {
    try {
      val title = context.getString(R.string.travel_reason_with_selection)
      val travelReasonText = travelReasonDetails.travelReasonText
      val text = "$title $travelReasonText"
      val spannable = SpannableStringBuilder(text)
      val travelReasonStart = text.indexOf(travelReasonText!!)
      val travelReasonEnd = travelReasonStart + travelReasonText.length

      spannable.setSpan(
        CustomTypefaceSpan(FontUtils.getTypeface(context, R.string.typeface_regular)),
        travelReasonStart,
        travelReasonEnd,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
      )
      binding.vBookingDetailsTravelReasonTitle.tvTravelReasonTitle.text = spannable
    } catch (e: Exception) {
      logger.warning("Failed to updateTravelReasonTitle", e)
    }
  }

  /**
   * The subtitle invites a change once a reason is picked, and otherwise asks the rider to choose.
   */
  private fun updateTravelReasonSubtitle(isTravelReasonOptionSelected: Boolean) {
    if (isTravelReasonOptionSelected) {
      binding.vBookingDetailsTravelReasonTitle.tvTravelReasonSubtitle.setText(R.string.change_travel_reason)
    } else {
      binding.vBookingDetailsTravelReasonTitle.tvTravelReasonSubtitle.setText(R.string.select_from_options)
    }
  }

  /**
   * The content description joins title, subtitle and expanded or collapsed state, and the click
   * action label names what a tap will do: collapse when checked, expand when not. This relies on
   * the checked state matching content visibility.
   */
  private fun updateSectionAccessibility(
    checkableImageView: CheckableImageView,
    clickableLayout: ViewGroup,
    sectionTitle: TextView,
    sectionSubTitle: TextView
  ) {
    val resources = context
    if (checkableImageView.isChecked) {
      clickableLayout.contentDescription = resources.getString(
        R.string.talkback_three_values,
        sectionTitle.text,
        sectionSubTitle.text,
        resources.getString(R.string.talkback_expanded)
      )
      AccessibilityUtils.changeTalkBackActionClickAndClassNameToButton(
        resources.getString(
          R.string.talkback_collapse
        ), clickableLayout
      )
    } else {
      clickableLayout.contentDescription = resources.getString(
        R.string.talkback_three_values,
        sectionTitle.text,
        sectionSubTitle.text,
        resources.getString(R.string.talkback_collapsed)
      )
      AccessibilityUtils.changeTalkBackActionClickAndClassNameToButton(
        resources.getString(R.string.talkback_expand),
        clickableLayout
      )
    }
  }

  /**
   * Has the View-taking shape that setupBackButton expects and forwards to the onBackPress
   * callback.
   */
  private fun invokeBackPress(view: View) {
    onBackPress()
  }

  companion object {
    private val logger = ViaLogger.getLogger(BookingTravelReasonsView::class.java)
    /**
     * Section ids used only by expandSection.
     */
    private const val TRAVEL_REASON_SECTION = 0
    private const val NOTES_SECTION = 1
  }

  /**
   * Runs after the scheduled delay; if the view was detached in the meantime, pendingClickedView
   * is already null and nothing happens.
   */
  private fun handlePendingClick() {
    pendingClickedView?.let { pendingClick ->
      routeTitleClick(pendingClick)
      pendingClickedView = null
    }
  }

}
