/*
 * Draws the force-update dialog body: a title and a message above a row of buttons. The update
 * button opens this app's store listing and then calls onUpdateClick. The later button appears
 * only when isSkipEnabled is true and does nothing but call onLaterClick. Closing the dialog or
 * blocking the app is left to the caller.
 */
package via.rider.features.force_update.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.AppTheme
import com.pelvevan.design_system.atom.CtaButtonDefaults
import com.pelvevan.design_system.atom.PlexCtaButton
import hinwech.neumunster.R
import via.rider.util.ExternalAppLauncher
import via.rider.util.ViewIdUtil

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun ForceUpdateDialogContent(
    title: String,
    message: String,
    isSkipEnabled: Boolean,
    onUpdateClick: () -> Unit,
    onLaterClick: () -> Unit,
) {
    // Read during composition so the update click can open the store for this app's own package
    // name.
    val context = LocalContext.current
    // Bottom arrangement pushes the content to the lower edge when the parent gives more height
    // than it needs.
    Column(
        modifier = Modifier
            .wrapContentHeight()
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Bottom,
    ) {
        Column {
            Text(
                text = title,
                style = AppTheme.typography.title,
                modifier = Modifier
                    .padding(AppTheme.spacing.horizontal, AppTheme.spacing.top, AppTheme.spacing.horizontal, AppTheme.spacing.bottom),
            )
            // Zero top padding puts the message right under the title's bottom spacing.
            Text(
                text = message,
                style = AppTheme.typography.message,
                modifier = Modifier
                    .padding(AppTheme.spacing.horizontal, 0.dp, AppTheme.spacing.horizontal, AppTheme.spacing.horizontal),
            )
        }
        Row(
            modifier = Modifier
                .wrapContentHeight()
                .padding(AppTheme.spacing.horizontal, 0.dp, AppTheme.spacing.horizontal, AppTheme.spacing.verticalGap),
        ) {
            // When the later button is hidden, the update button's weight lets it fill the whole
            // row.
            if (isSkipEnabled) {
                // The test tag is built from ViewIdUtil.idPrefix and exposed as a resource id, so
                // UI tests can find the button.
                PlexCtaButton(
                    text = stringResource(R.string.forceUpdateDialogSecondaryButton),
                    modifier = Modifier
                        .weight(1f)
                        .semantics { testTagsAsResourceId = true }
                        .testTag("${ViewIdUtil.idPrefix}dialogSecondaryButtonId"),
                    colors = CtaButtonDefaults.secondaryButtonColors(),
                    onClick = {
                        onLaterClick()
                    },
                )
                // Gap between the two buttons. It is added only when the later button is shown.
                Spacer(modifier = Modifier.width(AppTheme.spacing.verticalGap))
            }
            // The store launch comes first and onUpdateClick runs after it, so the click event is
            // tracked once the launch call has returned.
            PlexCtaButton(
                text = stringResource(R.string.forceUpdateDialogPrimaryButton),
                modifier = Modifier
                    .weight(1f)
                    .semantics { testTagsAsResourceId = true }
                    .testTag("${ViewIdUtil.idPrefix}dialogPrimaryButtonId"),
                colors = CtaButtonDefaults.primaryButtonColors(),
                onClick = {
                    ExternalAppLauncher.openAppInStore(context, context.packageName)
                    onUpdateClick()
                },
            )
        }
    }
}
