/*
 * Tracks whether a card recognition PendingIntent has been obtained from the card scanner, and
 * launches the scanner with it. Construction requests the first intent right away. Callers observe
 * availability as a Boolean flow collected in the activity's lifecycle scope. Each launch uses the
 * held intent and then requests a fresh one for the next scan.
 */
package via.rider.features.payments

import android.app.PendingIntent
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import via.analytics.tracker.base.AnalyticsTracker
import via.rider.activities.RiderActivity
import via.rider.analytics.logs.billing.NextRidesTabVisibilityState
import via.rider.features.payments.providers.PaymentCardScanner
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.KeyboardUtils

class CreditCardScanRequestUseCase(
  private val activity: RiderActivity,
  private val googlePayCardScanManager: PaymentCardScanner,
  private val riderAnalyticsTracker: AnalyticsTracker
) {
  // Holds the PendingIntent required to launch the CardRecognition task.
  private val pendingIntentFlow = MutableStateFlow<PendingIntent?>(null)

  companion object {
    private val LOGGER: ViaLogger = ViaLogger.getLogger(CreditCardScanRequestUseCase::class.java)
  }

  /**
   * Returns whether card recognition is ready.
   * */
  private val cardRecognitionAvailability: Flow<Boolean> =
    pendingIntentFlow
      .map { it != null }

  init {
    loadPendingIntent()
  }

  /**
   * The callback first gets the current value, since the flow comes from a StateFlow. It gets it
   * again whenever the held intent is replaced, until the activity's lifecycle scope ends.
   */
  fun observeCardRecognitionAvailability(callback: (Boolean) -> Unit) {
    cardRecognitionAvailability
      .onEach { callback(it) }
      .launchIn(activity.lifecycleScope)
  }

  private fun loadPendingIntent() {
    LOGGER.info("Loading card recognition pending intent")
    googlePayCardScanManager.requestRecognitionIntent(googlePayCardScanManager.createPaymentsClient(activity)) {
      pendingIntentFlow.value = it
    }
  }

  fun startCardScan() {
    LOGGER.info("User clicked scan credit card button")
    KeyboardUtils.hideKeyboard(activity)
    riderAnalyticsTracker.track(NextRidesTabVisibilityState())
    // With no intent received yet, the click only logs, hides the keyboard and sends the tracking
    // event.
    pendingIntentFlow.value?.let {
      LOGGER.info("Starting card recognition activity")
      googlePayCardScanManager.launchScanner(activity, it)
      loadPendingIntent()
    }
  }
}
