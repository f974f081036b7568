/*
 * Hosts a Compose country-code button inside a classic Android view. The selectedCountry property
 * feeds a StateFlow that the composable collects, so assigning a country redraws the button. Taps
 * are forwarded to onCountryCodeClicked.
 */
package via.rider.design_system.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.stringResource
import com.pelvevan.design_system.ViaTheme
import com.pelvevan.design_system.atom.CountryCodeButton
import hinwech.neumunster.R
import kotlinx.coroutines.flow.MutableStateFlow
import via.rider.configurations.Country
import via.rider.util.PhoneNumberUtils
import java.util.Locale

class PlexCountryCodePickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AbstractComposeView(context, attrs, defStyleAttr) {

    var onCountryCodeClicked: OnCountryCodeClickListener? = null

    // The setter mirrors the selection into the flow observed by the composable content.
    var selectedCountry: Country = PhoneNumberUtils.getCountry(context, Locale.US.getISO3Country())
        set(value) {
            selectedCountryFlow.value = value
            field = value
        }

    /**
     * This must stay declared after selectedCountry: initializers run in order, and this one reads
     * that property's already-set value.
     */
    private val selectedCountryFlow = MutableStateFlow(selectedCountry)

    @SuppressLint("ResourceType")
    @Composable
    override fun Content() {
        // This runs on each composition of Content, and it disposes the composition when the view
        // leaves the window.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
        ViaTheme {
            val selectedCountry = selectedCountryFlow.collectAsState().value
            // The click lambda reads the listener at tap time, so a listener set later still takes
            // effect, and a null one ignores taps.
            CountryCodeButton(
                selectedCountry.phoneCode,
                selectedCountry.flagResId,
                selectedCountry.name,
                { onCountryCodeClicked?.onClick() },
                stringResource(R.string.talkback_tap_to_select_country_code)
            )
        }
    }
}
