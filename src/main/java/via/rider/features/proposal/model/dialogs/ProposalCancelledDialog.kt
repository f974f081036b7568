/*
 * Describes a dialog that cannot be cancelled and tells the rider the proposal was cancelled,
 * offering yes and no buttons.
 */
package via.rider.features.proposal.model.dialogs

import android.content.res.Resources
import hinwech.neumunster.R
import via.rider.features.dialog.models.DialogModel2

/**
 * Only the yes button reaches the caller. The no button is given an empty lambda, so tapping it
 * runs no caller code of its own.
 */
class ProposalCancelledDialog(
    resources: Resources,
    onPrimaryButtonClick: () -> Unit
) : DialogModel2(
    dialogTag = "proposal_cancellation_dialog",
    isNotCancelable = true,
    message = resources.getString(
        R.string.proposal_cancelled
    ),
    primaryButtonText = resources.getString(via.rider.infra.R.string.yes),
    primaryButtonClick = onPrimaryButtonClick,
    secondaryButtonText = resources.getString(via.rider.infra.R.string.no),
    secondaryButtonClick = { }
)
