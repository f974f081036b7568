package via.rider.features.trip_details.ui.timeline

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.pelvevan.design_system.AppTheme
import com.pelvevan.design_system.atom.ButtonColors
import com.pelvevan.design_system.atom.PlexCtaButton
import com.pelvevan.design_system.atom.PlexCtaButtonStyle
import com.pelvevan.design_system.atom.badge.PlexBadge
import hinwech.neumunster.R
import via.rider.features.im_late.ImLateFeature
import via.rider.features.im_late.viewmodel.ImLateViewModel
import via.rider.features.trip_details.ui.ConnectedLegDashedLine

/**
 * "I'm late" CTA item of a trip's route timeline, shown only while the feature is enabled.
 */
@Composable
fun TripRouteImLateItem(
    isCompact: Boolean,
    imLateFeature: ImLateFeature = hiltViewModel<ImLateViewModel>(),
    onClick: () -> Unit = {},
) {
  // The flag is read from the feature, by default the Hilt-provided view model. A keyless remember
  // keeps the first result while the item stays in composition, so a later change shows only after
  // it re-enters.
  val isEnabled = remember {
    imLateFeature.isImLateEnabled()
  }

  // Returning early emits no layout, so the timeline gets no gap or row for this item.
  if (!isEnabled) return

  if (isCompact) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
      ConnectedLegDashedLine(
          height = 64.dp,
      )
      ImLateButton(onClick = onClick)
    }
  } else {
    val dimens = AppTheme.dimensions
      Row(
        modifier = Modifier
            .padding(top = dimens.verticalSpacing),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
      ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
          // With empty content the badge is only a coloured marker, padded to line up above the
          // dashed connector.
          PlexBadge(
            modifier = Modifier
                  .padding(start = dimens.startSpacing, end = dimens.endSpacing),
              backgroundColor = AppTheme.colors.badgeColor,
              content = {},
          )
          ConnectedLegDashedLine(
              height = 48.dp,
          )
        }
        ImLateButton(onClick = onClick)
      }
  }
}

@Composable
private fun ImLateButton(onClick: () -> Unit = {}) {

  // The visible label adds an arrow to the localized text, while the test tag uses that text
  // alone.
  PlexCtaButton(
      text = "${stringResource(R.string.im_late_button)} →",
      modifier = Modifier.widthIn(min = 150.dp),
      style = PlexCtaButtonStyle.Inline,
      enabled = true,
      onClick = onClick,
      targetTestTag = stringResource(R.string.im_late_button),
      colors = imLateButtonColors(),
  )
}

@Composable
fun imLateButtonColors(): ButtonColors {
  val colors = AppTheme.colors
  return ButtonColors(
      containerColor = colors.buttonContainer,
      contentColor = colors.buttonContent,
      highlightColor = colors.buttonHighlight,
      infoContentColor = colors.buttonInfoContent,
      hoverColor = colors.buttonHover,
      disabledContainerColor = colors.buttonDisabledContainer,
  )
}
