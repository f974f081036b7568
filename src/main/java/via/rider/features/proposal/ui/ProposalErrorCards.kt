/*
 * Draws two Compose cards for proposal error states, each built from a ProposalState2 model whose
 * optional bodyText and buttonText decide which parts appear, so a model with neither gives an
 * empty card. Tapping the action text passes model.buttonAction, or an empty string when it is
 * null, to the caller's buttonAction lambda. When both texts are present, the body text is removed
 * from the accessibility tree and the action text's description joins both strings, so a screen
 * reader announces them once, as one clickable item.
 */
package via.rider.features.proposal.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.pelvevan.design_system.AppTheme
import com.pelvevan.design_system.atom.PlexCard
import com.pelvevan.design_system.atom.PlexCardDefaults
import com.pelvevan.design_system.atom.PlexIcon
import com.pelvevan.design_system.extension.conditional

import hinwech.neumunster.R

import via.rider.features.proposal.model.ProposalState2

/**
 * Centred, stacked layout: optional message on top, then an optional refresh-icon action row
 * beneath it.
 */
@Composable
fun RideExpiredProposalCard(
  model: ProposalState2.RideExpired,
  modifier: Modifier = Modifier,
  buttonAction: (String) -> Unit,
) {
  PlexCard(
    modifier = modifier,
    containerColor = AppTheme.colors.cardBackground,
  ) {
    Column(
      modifier = Modifier.padding(AppTheme.spacing.cardPadding),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      model.bodyText?.let {
        Text(
          text = it,
          // When a button is shown, the body text is announced as part of the button's description.
          modifier = Modifier.conditional(model.buttonText != null) { clearAndSetSemantics {} },
          color = AppTheme.colors.textPrimary,
          style = AppTheme.typography.messageBody,
        )
      }

      // The icon and spacer sit inside this block, so without buttonText no refresh icon is shown
      // either.
      model.buttonText?.let {
        Row(
          horizontalArrangement = Arrangement.Start,
          verticalAlignment = Alignment.CenterVertically,
          modifier = Modifier.padding(top = AppTheme.spacing.itemSpacing),
        ) {
          PlexIcon(
            iconResId = R.drawable.ic_plex_refresh,
            tintColor = AppTheme.colors.actionPrimary,
            modifier = Modifier.size(20.dp),
          )

          Spacer(Modifier.width(AppTheme.spacing.iconSpacing))

          // The description is body, a space, then button text, e.g. "Ride expired" and "Retry"
          // become "Ride expired Retry", replacing the visible label as spoken text.
          Text(
            text = it,
            color = AppTheme.colors.actionPrimary,
            style = AppTheme.typography.actionLink,
            modifier =
              Modifier.clickable { buttonAction.invoke(model.buttonAction.orEmpty()) }
                .semantics { contentDescription = model.bodyText + " " + model.buttonText },
          )
        }
      }
    }
  }
}

/**
 * Side-by-side layout: an info icon on the left and a text column on the right, on an elevated
 * card with no border.
 */
@Composable
fun UnavailableProviderCard(
  model: ProposalState2.UnavailableProvider,
  modifier: Modifier = Modifier,
  buttonAction: (String) -> Unit,
) {
  // The shadow uses the card's own corner radius so it follows the rounded outline; zero border
  // width and a transparent colour together remove the outline.
  PlexCard(
    modifier = modifier.shadow(12.dp, RoundedCornerShape(PlexCardDefaults.cornerRadius)),
    containerColor = AppTheme.colors.infoBackground,
    borderWidth = 0.dp,
    borderColor = Color.Transparent,
  ) {
    // Top alignment keeps the icon level with the first line of text rather than centred on the
    // whole column.
    Row(
      modifier = Modifier.padding(AppTheme.spacing.contentPadding),
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.Top,
    ) {
      PlexIcon(iconResId = R.drawable.ic_plex_van_info)

      Spacer(Modifier.width(AppTheme.spacing.itemSpacing))

      Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
      ) {
        model.bodyText?.let {
          Text(
            text = it,
            // When a button is shown, the body text is announced as part of the button's description.
            modifier = Modifier.conditional(model.buttonText != null) { clearAndSetSemantics {} },
            color = AppTheme.colors.textPrimary,
            style = AppTheme.typography.infoBody,
          )
        }
        // Padding comes before clickable, so the top gap stays outside the tappable area.
        model.buttonText?.let {
          Text(
            text = it,
            color = AppTheme.colors.actionPrimary,
            style = AppTheme.typography.actionLink,
            modifier =
              Modifier.padding(top = AppTheme.spacing.itemSpacing)
                .clickable { buttonAction.invoke(model.buttonAction.orEmpty()) }
                .semantics { contentDescription = model.bodyText + " " + model.buttonText },
          )
        }
      }
    }
  }
}
