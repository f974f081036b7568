/*
 * Shows the consent intro inside a fragment, wires the intro view's accept and adjust-settings
 * actions, and opens the edit screen for a result. The host must call setResultCallback before the
 * view is created, because onViewCreated hands that lateinit callback to the view and would throw
 * otherwise. The adjust action launches the edit activity with a source read from the
 * activity-scoped view model. When that activity returns RESULT_OK with data, its consent map goes
 * to the same callback the intro view uses.
 */
package via.rider.features.consent_manager.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider

import hinwech.neumunster.R

import java.util.HashMap

import via.rider.databinding.FragmentConsentManagerIntroBinding
import via.rider.features.consent_manager.activity.ConsentManagerEditActivity
import via.rider.features.consent_manager.analytics.ConsentManagerEditScreenSource
import via.rider.features.consent_manager.analytics.ConsentManagerIntroScreenSource
import via.rider.features.consent_manager.viewmodel.ConsentManagerIntroViewModel

class ConsentManagerIntroFragment: Fragment() {

    private lateinit var resultCallback: ((HashMap<String, String>) -> Unit)
    private lateinit var binding: FragmentConsentManagerIntroBinding

    private fun launchEditActivity() {
        // The view model is scoped to the host activity, so the popup source set by the bottom
        // sheet is seen here; any other value maps to the signup source.
        val viewModel = ViewModelProvider(activity as FragmentActivity).get(ConsentManagerIntroViewModel::class.java)
        val source = if (viewModel.source == ConsentManagerIntroScreenSource.popup) {
            ConsentManagerEditScreenSource.popup
        } else {
            ConsentManagerEditScreenSource.signup
        }

        val intent = Intent(activity, ConsentManagerEditActivity::class.java)
        intent.putExtra("intentSource", source)
        // 28 is the request code matched in onActivityResult
        startActivityForResult(intent, 28)
        activity?.overridePendingTransition(
            R.anim.start_activity_slide_enter,
            R.anim.start_activity_slide_exit
        )
    }

    fun setResultCallback(callback: (HashMap<String, String>) -> Unit) {
        resultCallback = callback
    }

    /**
     * Lets the host re-run the end-of-scroll check after the view is shown, for example when the
     * text fits without scrolling.
     */
    fun checkScrollState() {
        binding.consentManagerIntroView.checkScrolledToEnd()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, returnedIntent: Intent?) {
        super.onActivityResult(requestCode, resultCode, returnedIntent)
        // Results without data, cancelled results and other request codes are ignored, and the
        // callback is not invoked for them.
        if (requestCode == 28 && resultCode == Activity.RESULT_OK && returnedIntent != null) {
            val consentDataResult =
                returnedIntent.getSerializableExtra("result_consent_data") as HashMap<String, String>
            resultCallback.invoke(consentDataResult)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentConsentManagerIntroBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.consentManagerIntroView.setConsentText()
        binding.consentManagerIntroView.setResultCallback(resultCallback)
        binding.consentManagerIntroView.setAdjustSettingCallback { launchEditActivity() }
    }
}
