/*
 * Shows a centered SMS consent notice that names the app, full width with theme padding, label
 * color and label style. Outside previews it asks the login component whether SMS consent is
 * enabled and draws nothing when it is not.
 */
package via.rider.features.authentication.login.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.pelvevan.design_system.AppTheme
import hinwech.neumunster.R
import via.rider.features.authentication.login.domain.LoginComponentProvider
import via.rider.infra.R as AppInfraR

/**
 * The inspection check comes first, so previews short-circuit and never call resolveComponent or
 * need the application's entry point.
 */
@Composable
internal fun SmsConsentLabel() {
    // Always shown in previews; otherwise only when SMS consent is enabled
    if (LocalInspectionMode.current || LoginComponentProvider.resolveComponent(LocalContext.current).isSmsConsentEnabled()) {
        // The consent text is a format string that takes the app name, which is read from the
        // infra module's resources.
        Text(
            text = stringResource(R.string.loginPhoneSmsConsent, stringResource(AppInfraR.string.app_name)),
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = AppTheme
                            .dimensions()
                            .horizontalPadding(),
                        vertical = AppTheme
                            .dimensions()
                            .verticalPadding
                    ),
            color = AppTheme
                .colors()
                .labelText,
            textAlign = TextAlign.Center,
            style =
                AppTheme
                    .typography()
                    .labelStyle
        )
    }
}
