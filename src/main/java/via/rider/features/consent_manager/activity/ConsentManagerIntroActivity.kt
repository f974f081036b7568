package via.rider.features.consent_manager.activity

import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import hinwech.neumunster.R
import via.rider.features.consent_manager.analytics.ConsentManagerIntroScreenSource
import via.rider.features.consent_manager.fragment.ConsentManagerIntroFragment
import via.rider.features.consent_manager.viewmodel.ConsentManagerIntroViewModel

/**
 * The data tracking consent step of sign-up: the rider allows or denies all tracking, or adjusts it
 * in the editor. The choice goes back to sign-up as a map of consent key to status under
 * "result_consent_data"; leaving with back cancels.
 */
class ConsentManagerIntroActivity : AppCompatActivity() {
    private val viewModel by lazy { ViewModelProvider(this)[ConsentManagerIntroViewModel::class.java] }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The fragment hands its result to the callback from onViewCreated, also when it is
        // restored, so the callback is given to it as it attaches.
        supportFragmentManager.addFragmentOnAttachListener { _, fragment ->
            (fragment as? ConsentManagerIntroFragment)?.setResultCallback(::onConsentResult)
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.consent_manager_intro_activity)
        viewModel.source = ConsentManagerIntroScreenSource.signup
        val root = findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        root.addView(FrameLayout(this).apply { id = R.id.consentManagerFragment }, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.consentManagerFragment, ConsentManagerIntroFragment()).commitNow()
        }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                viewModel.onBackClick()
                setResult(RESULT_CANCELED)
                finish()
            }
        })
    }

    private fun onConsentResult(consents: HashMap<String, String>) {
        setResult(RESULT_OK, intent.putExtra("result_consent_data", consents))
        finish()
    }
}
