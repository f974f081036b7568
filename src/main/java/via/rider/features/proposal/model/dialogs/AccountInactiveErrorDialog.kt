/*
 * Describes a dialog that cannot be cancelled and that reports an inactive account. It shows the
 * caller's message under the app-name title, with contact and cancel buttons.
 */
package via.rider.features.proposal.model.dialogs

import android.content.res.Resources
import via.rider.features.dialog.models.DialogModel2
import via.rider.infra.R

/**
 * All strings are resolved from the given Resources when the object is built. The title comes from
 * the infra R, and both button labels come from the hinwech.neumunster R. Each button forwards to
 * the caller's lambda.
 */
class AccountInactiveErrorDialog(
    resources: Resources,
    message: String,
    onContactViaClick: () -> Unit,
    onCancelClick: () -> Unit
) : DialogModel2(
    dialogTag = "account_inactive_error_dialog",
    isNotCancelable = true,
    title = resources.getString(R.string.app_name),
    message = message,
    primaryButtonText = resources.getString(hinwech.neumunster.R.string.contact_via),
    primaryButtonClick = onContactViaClick,
    secondaryButtonText = resources.getString(hinwech.neumunster.R.string.cancel),
    secondaryButtonClick = onCancelClick,
)
