/*
 * Builds a fixed cancellation dialog with a close button and yes/no buttons, where only yes runs
 * the caller's callback and no does nothing.
 */
package via.rider.features.proposal.model.dialogs

import android.content.res.Resources
import hinwech.neumunster.R
import via.rider.features.dialog.models.DialogModel2

/**
 * Strings are resolved once at construction, so the dialog text follows the locale active when the
 * model is created.
 */
class ProposalCancellationDialogModel(
    resources: Resources,
    onPrimaryButtonClick: () -> Unit,
) : DialogModel2(
        dialogTag = "proposal_cancellation_dialog",
        withCloseButton = true,
        title = resources.getString(R.string.proposal_cancelled),
        primaryButtonText = resources.getString(via.rider.infra.R.string.yes),
        primaryButtonClick = onPrimaryButtonClick,
        secondaryButtonText = resources.getString(via.rider.infra.R.string.no),
        secondaryButtonClick = {},
    )
