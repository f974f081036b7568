/*
 * Hosts a MultiLegDetailsView for a multi-leg trip proposal and turns that view's callbacks into
 * this activity's result. newIntent packs the proposal fields into intent extras. onCreate
 * inflates the binding and starts a coroutine that shows or hides a progress overlay from the trip
 * details view model's progress flow. It then wires the details view, feeds it the launching
 * intent and reloads it. The collector job is kept in a field so onDestroy can cancel it.
 */
package via.rider.activities.multileg

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.graphics.Insets
import hinwech.neumunster.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import androidx.lifecycle.ViewModelProvider
import via.rider.databinding.ActivityMultilegRouteBinding
import via.rider.frontend.entity.directions.MultiLeg
import via.rider.frontend.entity.intermodal.InterModalData
import via.rider.infra.logging.ViaLogger

class MultilegRouteActivity : MultilegBaseActivity() {
    companion object {
        private val LOGGER = ViaLogger.getLogger(MultilegRouteActivity::class.java)

        @JvmStatic
        fun newIntent(
            context: Context,
            proposalUUID: String?,
            interModalData: InterModalData?,
            proposalType: String?,
            proposalId: Long?,
            passengersCount: Int?,
            proposalPosition: Int?,
            timerDuration: Double?,
            timerRemainsSeconds: Long?,
            requestId: String?,
            source: String?
        ): Intent {
            // Each argument goes under its own string key; onCreate later passes this same intent
            // to readIntentExtras on the details view.
            return Intent(context, MultilegRouteActivity::class.java).apply {
                putExtra("inter_modal_data", interModalData)
                putExtra("proposal_uuid", proposalUUID)
                putExtra("number_of_passengers", passengersCount)
                putExtra("proposal_id", proposalId)
                putExtra("proposal_type", proposalType)
                putExtra("PROPOSAL_POSITION", proposalPosition)
                putExtra("PROPOSAL_TIMER_DURATION", timerDuration)
                putExtra("PROPOSAL_TIMER_REMAINS_SECONDS", timerRemainsSeconds)
                putExtra("request_id", requestId)
                putExtra("source", source)
            }
        }
    }

    private lateinit var binding: ActivityMultilegRouteBinding

    private var progressJob: Job? = null

    /**
     * Ends with RESULT_OK and one boolean extra set to true under the given key, so the caller can
     * tell which action was chosen by which key is present.
     */
    private fun finishWithResult(key: String) {
        val resultIntent = Intent()
        resultIntent.putExtra(key, true)
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    // Shows the progress overlay while the trip details view model reports work in progress
    private fun listenToTripDetailsCancellingRide() {
        // This scope is not bound to the activity lifecycle, so the job is stored and cancelled in
        // onDestroy; otherwise collection could keep updating views after the activity is gone.
        progressJob = CoroutineScope(Dispatchers.Main).launch {
            val tripDetailsViewModel =
                ViewModelProvider(this@MultilegRouteActivity).get(TripDetailsViewModel::class.java)
            tripDetailsViewModel.progressFlow.collect() { isInProgress ->
                with(binding) {
                    if (isInProgress) {
                        progressLayout.visibility = View.VISIBLE
                        // Each state change is also announced so TalkBack users hear when loading
                        // starts and ends.
                        progressLayout.announceForAccessibility(getString(R.string.talkback_loading_started))
                    }
                    else {
                        progressLayout.visibility = View.GONE
                        progressLayout.announceForAccessibility(getString(R.string.talkback_loading_finished))
                    }
                }
            }
        }
    }

    /**
     * The top inset pads only the details view and the bottom inset pads the whole root, so
     * content clears both system bars.
     */
    override fun applyWindowInsets(windowInsets: Insets) {
        binding.multiLegDetailsView.setPadding(0, windowInsets.top, 0, 0)
        binding.root.setPadding(0, 0, 0, windowInsets.bottom)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMultilegRouteBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Called only after binding is assigned, because the collector writes to
        // binding.progressLayout.
        listenToTripDetailsCancellingRide()

        binding.multiLegDetailsView.attachActivity(this, true)
        binding.multiLegDetailsView.setResultListener(object : MultiLegDetailsView.ResultListener {
            override fun onRideFinished() {
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun onProposalTimeout() {
                // A proposal timeout leaves the screen the same way as pressing back, without
                // setting a result here.
                onBackPressed()
            }

            override fun onLegsLoaded(legs: List<MultiLeg>) {
                return
            }

            override fun onActionSelected(key: String) {
                finishWithResult(key)
            }

        })
        // Extras are read before reload so the load works on the values packed by newIntent.
        binding.multiLegDetailsView.readIntentExtras(intent)
        binding.multiLegDetailsView.reload(false)
    }

    override fun onDestroy() {
        progressJob?.cancel()
        progressJob = null
        super.onDestroy()
    }
}
