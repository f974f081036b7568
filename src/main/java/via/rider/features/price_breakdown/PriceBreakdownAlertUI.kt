/*
 * Shows a price breakdown for a chosen proposal inside a modal bottom sheet. PriceBreakdownAlert
 * gets a view model, asks it to load the breakdown for the selected proposal, and passes its
 * current state to PriceBreakDownBody. The body shows an error message, a spinner or the loaded
 * list, depending on the state. Each line of the list, and the total, is drawn by
 * PriceBreakDownTile, which skips entries with missing text or, unless told otherwise, a zero
 * price.
 */
package via.rider.features.price_breakdown

import via.rider.features.proposal.model.ProposalId
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.pelvevan.design_system.PlexTheme
import com.pelvevan.design_system.atom.PlexModalBottomSheet

import hinwech.neumunster.R

import via.rider.features.common.ui.CircleCloseButton
import via.rider.features.common.ui.Divider
import via.rider.features.common.viewmodel.ViewState

/**
 * Used as the fixed height of the error and loading boxes and as the sheet's minimum height, so
 * the sheet stays at least this tall in every state.
 */
private val contentMinHeight: Dp = 150.dp

/**
 * onClick is wired only to the close button in the success header. The error and loading states
 * have no close button of their own.
 */
@Composable
fun PriceBreakDownBody(
    data: ViewState<PriceBreakdownUiModel>,
    onClick: () -> Unit = {}
) {
    when (data) {
        is ViewState.ErrorState -> {
            // A null error or a null message shows empty text rather than failing.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(contentMinHeight),
                contentAlignment = Alignment.Center,
                content = {
                    Text(
                        text = data.error?.message.orEmpty(),
                        color = PlexTheme.colors().textPrimary(),
                        style = PlexTheme.typography().body()
                    )
                }
            )
        }

        is ViewState.Loading -> {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(contentMinHeight),
                contentAlignment = Alignment.Center,
                content = {
                    CircularProgressIndicator(
                        color = PlexTheme.colors().textPrimary()
                    )
                }
            )
        }

        is ViewState.Success -> {
            // Lets priceList and totalPrice be read directly from the loaded model.
            with(data.value) {
                Column(
                    modifier = Modifier.padding(horizontal = PlexTheme.spacing().screenPadding(), vertical = 0.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                    content = {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(bottom = PlexTheme.spacing().headerSpacing()),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.Bottom,
                            content = {
                                Text(
                                    text = stringResource(R.string.price_breakdown),
                                    color = PlexTheme.colors().textPrimary(),
                                    style = PlexTheme.typography().title()
                                )
                                CircleCloseButton(onClick = onClick)
                            }
                        )
                        priceList.forEach {
                            // Regular entries use the secondary text color, which sets them apart
                            // from the total below, drawn in the primary color.
                            PriceBreakDownTile(
                                item = it,
                                color = PlexTheme.colors().textSecondary(),
                                style = PlexTheme.typography().listItem()
                            )
                        }
                        totalPrice.let {
                            // The total goes through the same tile with showIfZero set, so a zero
                            // total is still shown. If totalPrice is null, the tile's null check
                            // draws nothing.
                            PriceBreakDownTile(
                                item = PriceItemUiModel(
                                    description = stringResource(R.string.total),
                                    price = totalPrice,
                                    showIfZero = true
                                ),
                                color = PlexTheme.colors().textPrimary(),
                                style = PlexTheme.typography().listItem()
                            )
                        }
                    }
                )
            }
        }
    }
}

@Composable
fun PriceBreakDownTile(
    item: PriceItemUiModel,
    color: Color,
    style: TextStyle
) {
    // Returns without drawing anything when either field is missing. After this check, both fields
    // are used as non-null text below.
    if (item.description == null || item.price == null) return
    // Hides zero-priced entries unless the item asks to be shown anyway.
    if (!item.showIfZero && item.price.isZeroPrice()) return
    // The description sits at the start and the price at the end. The divider takes all the space
    // left between them through weight(1f).
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Bottom,
        content = {
            Text(
                text = item.description,
                color = color,
                style = style
            )
            Divider(
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = PlexTheme.spacing().dividerSpacing(), vertical = 0.dp),
                color = color
            )
            Text(
                text = item.price,
                color = color,
                style = style
            )
        }
    )
}

@Composable
fun PriceBreakdownAlert(
    selectedProposalId: SelectedProposal,
    onClose: () -> Unit = {}
) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so recompositions
    // reuse the same view model and its state.
    val priceBreakdownViewModel: PriceBreakdownViewModel =
        viewModel<PriceBreakdownViewModel>()

    with(priceBreakdownViewModel) {
        // Runs once when the composable enters composition and again only when selectedProposalId
        // changes, cancelling the previous run. Plain recompositions do not reload.
        LaunchedEffect(key1 = selectedProposalId) {
            loadPriceBreakdown(selectedProposalId)
        }
        // Visibility is never switched off here. Both the dismiss gesture and the close button
        // only call onClose.
        PlexModalBottomSheet(
            isVisible = true,
            onDismissRequest = onClose,
            content = {
                Box(
                    modifier = Modifier
                        .defaultMinSize(minHeight = contentMinHeight),
                    contentAlignment = Alignment.TopStart,
                    content = {
                        PriceBreakDownBody(
                            data = state.value,
                            onClick = onClose
                        )
                    }
                )
            }
        )
    }
}

// The first character is skipped before comparing with "0.00".
private fun String.isZeroPrice(): Boolean {
    // The isNotEmpty guard keeps substring(1) from throwing on an empty string. For example,
    // "x0.00" becomes "0.00" and returns true, "x10.00" becomes "10.00" and returns false, and a
    // one-character string becomes "" and returns false.
    return isNotEmpty() && substring(1) == "0.00"
}
