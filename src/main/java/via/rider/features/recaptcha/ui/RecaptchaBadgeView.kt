/*
 * Shows the recaptcha logo, with its text, centred in a column with vertical padding. It does this
 * only when a flag read through RecaptchaEntryPoint for the current context is true. Tooling
 * previews skip that lookup.
 */
package via.rider.features.recaptcha.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource

import com.pelvevan.design_system.PlexTheme
import com.pelvevan.design_system.atom.PlexIcon

import hinwech.neumunster.R

import via.rider.features.recaptcha.RecaptchaEntryPoint

@Composable
fun RecaptchaBadge() {
    // Inspection mode is true only while the composable is rendered by tooling, not at runtime.
    val isInspection = LocalInspectionMode.current
    // This context goes to RecaptchaEntryPoint.getEntryPoint, and its result is invoked again on
    // each recomposition, because nothing remembers it.
    val context = LocalContext.current
    // Previews always show the badge; otherwise it is shown only when recaptcha is enabled
    val isRecaptchaEnabled =
        if (isInspection) true else RecaptchaEntryPoint.getEntryPoint(context).invoke()
    // When the flag is false nothing is emitted, so the badge takes up no layout space.
    if (isRecaptchaEnabled) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The description comes from a string resource, so screen readers announce the logo in
            // the user's language.
            PlexIcon(
                resId = R.drawable.ic_recaptcha_with_text,
                modifier = Modifier.padding(vertical = PlexTheme.dimens.spacingBase1x),
                voiceOverDescription = stringResource(R.string.recaptchaLogoVoiceOver),
            )
        }
    }
}
