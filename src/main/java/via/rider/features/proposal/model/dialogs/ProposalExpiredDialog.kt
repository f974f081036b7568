/*
 * Describes a dialog that cannot be cancelled and reports an expired proposal with yes and no
 * buttons. Each button and the dismissal are wired to callbacks from the caller.
 */
package via.rider.features.proposal.model.dialogs

import android.content.res.Resources
import hinwech.neumunster.R
import via.rider.features.dialog.models.DialogModel2

/**
 * The dialogTag is the same "proposal_cancellation_dialog" string that ProposalCancelledDialog
 * uses. Unlike that dialog, both button callbacks and onDismissed are passed straight through to
 * DialogModel2.
 */
class ProposalExpiredDialog(
    resources: Resources,
    onPrimaryButtonClick: () -> Unit,
    onSecondaryButtonClick: () -> Unit,
    onDismissed: () -> Unit,
) : DialogModel2(
    dialogTag = "proposal_cancellation_dialog",
    isNotCancelable = true,
    message = resources.getString(
        R.string.proposal_expired
    ),
    primaryButtonText = resources.getString(via.rider.infra.R.string.yes),
    primaryButtonClick = onPrimaryButtonClick,
    secondaryButtonText = resources.getString(via.rider.infra.R.string.no),
    secondaryButtonClick = onSecondaryButtonClick,
    onDismissed = onDismissed
)
