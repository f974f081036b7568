/*
 * Builds one DataTrackingRowView for each consent item the view model gives and keeps them in
 * rows. They go into a scroll list, which is added with a Done button to the layout's root. Done
 * calls save, which reads each row's switch, reports the rejected keys to analytics and hands the
 * granted ones to the view model. Back reports a back click and finishes with no result.
 */
package via.rider.features.consent_manager.activity

import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import hinwech.neumunster.R
import via.rider.components.data_tracking.DataTrackingRowView
import via.rider.features.consent_manager.analytics.ConsentManagerEditScreenSource
import via.rider.features.consent_manager.viewmodel.ConsentManagerEditViewModel
import via.rider.frontend.entity.rider.RiderConsentStatus

/**
 * The consent editor: one switch for each kind of data tracking the rider configuration lists.
 * Saving returns the choice as a map of consent key to GRANTED or REJECTED under
 * "result_consent_data" and stores whether analytics may run.
 */
class ConsentManagerEditActivity : AppCompatActivity() {
    private val viewModel by lazy { ViewModelProvider(this)[ConsentManagerEditViewModel::class.java] }
    private val rows = mutableListOf<DataTrackingRowView>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_consent_types)
        // A missing extra, or one that is not a source value, falls back to the signup source.
        viewModel.source = intent.getSerializableExtra("intentSource") as? ConsentManagerEditScreenSource ?: ConsentManagerEditScreenSource.signup

        val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        viewModel.getConsentItems().forEach { item ->
            rows += DataTrackingRowView(this).also {
                it.bind(item)
                list.addView(it)
            }
        }
        // The layout's top view must be a LinearLayout, or this cast throws a ClassCastException.
        val root = findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as LinearLayout
        // A height of 0 with weight 1 lets the scroll list take the space the Done button leaves,
        // so the button stays below it.
        root.addView(ScrollView(this).apply { addView(list) }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        root.addView(Button(this).apply {
            setText(R.string.done)
            setOnClickListener { save() }
        })

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                viewModel.trackBackClick()
                finish()
            }
        })
        // Only a fresh start reports an impression, so a restore after rotation does not count it
        // twice.
        if (savedInstanceState == null) {
            viewModel.trackImpression()
        }
    }

    private fun save() {
        val consents = HashMap<String, String>()
        // Rows with no bound item are skipped, and when two rows share a key the later row's state
        // wins.
        rows.mapNotNull { row -> row.item?.let { it.key to row.isOn } }.forEach { (key, on) ->
            consents[key] = (if (on) RiderConsentStatus.GRANTED else RiderConsentStatus.REJECTED).name
        }
        val turnedOff = consents.filterValues { it == RiderConsentStatus.REJECTED.name }.keys.toList()
        viewModel.trackSave(turnedOff, turnedOff.size)
        viewModel.saveAnalyticsConsent(consents.filterValues { it == RiderConsentStatus.GRANTED.name }.keys.toList())
        setResult(RESULT_OK, intent.putExtra("result_consent_data", consents))
        finish()
    }
}
