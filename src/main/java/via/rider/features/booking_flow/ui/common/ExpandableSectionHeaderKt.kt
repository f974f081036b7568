/*
 * Draws a section header: a bold title with an optional "optional" label, an optional subtitle, a
 * chevron when the section can expand, and a divider below. The whole row is merged into one
 * accessibility node. Its description joins the title, the subtitle and an expanded or collapsed
 * phrase, so a screen reader reads the header as one item. Colors, spacing and text styles all
 * come from PlexTheme.
 */
package via.rider.features.booking_flow.ui.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit

import com.pelvevan.design_system.PlexTheme
import com.pelvevan.design_system.atom.Divider
import com.pelvevan.design_system.atom.IconSource.IconData
import com.pelvevan.design_system.atom.PlexIcon

import hinwech.neumunster.R

@Composable
internal fun ExpandableSectionHeader(
    modifier: Modifier = Modifier,
    isOptional: Boolean = false,
    expanded: Boolean?,
    title: String,
    subtitle: String?,
) {
    val colors = PlexTheme.colors
    val dimens = PlexTheme.dimens
    val typography = PlexTheme.typography
    val textStyle = typography.titleStyle

    // A null expanded means the header cannot expand. In that case no state phrase is added to the
    // description and no chevron is drawn.
    val expandableDescription = when (expanded) {
        null -> null
        true -> stringResource(R.string.talkback_expanded)
        false -> stringResource(R.string.talkback_collapsed)
    }

    val icon = when (expanded) {
        null -> null
        true -> IconData(R.drawable.ic_chevron_up)
        false -> IconData(R.drawable.ic_chevron_down)
    }

    Column {

        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
            modifier = modifier
                .fillMaxWidth()
                .clearAndSetSemantics {
                    // listOfNotNull drops a missing subtitle or state phrase, and joinToString
                    // puts ", " between the rest. For example, title "Notes" with no subtitle
                    // while collapsed reads as "Notes, " followed by the collapsed phrase.
                    contentDescription = listOfNotNull(
                        title,
                        subtitle,
                        expandableDescription
                    ).joinToString()
                },
        ) {

            // Weight 1 gives the text column all the width the chevron leaves free, so long text
            // wraps instead of pushing the icon out.
            Column(modifier = Modifier.weight(1f)) {

                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.wrapContentSize(
                        align = Alignment.CenterStart,
                        unbounded = true,
                    ),
                ) {

                    Text(
                        text = title,
                        style = textStyle.copy(fontWeight = FontWeight.W800),
                        color = colors.primary,
                    )

                    if (isOptional) {
                        Text(
                            text = stringResource(R.string.optional),
                            style = textStyle.copy(
                                fontSize = textStyle.fontSize.nonScaledTextUnit,
                                fontWeight = FontWeight.W800,
                            ),
                            color = colors.textTertiary,
                        )
                    }
                }

                subtitle?.let {

                    Text(
                        text = it,
                        style = typography.subtitleStyle,
                        modifier = Modifier.padding(top = dimens.subtitleSpacing),
                        color = colors.textSecondary,
                    )
                }
            }

            icon?.let {

                PlexIcon(
                    icon = it,
                    tint = colors.primary,
                    modifier = Modifier
                        .padding(all = dimens.iconPadding)
                        .size(dimens.spacing)
                        .clearAndSetSemantics {},
                )
            }
        }

        Divider(modifier = Modifier.padding(top = dimens.spacing))
    }
}

// Text size with the user's font scale divided out, so it keeps its size.
private val TextUnit.nonScaledTextUnit: TextUnit
    /**
     * The getter must be Composable because it reads LocalDensity, so it can only be called during
     * composition.
     */
    @Composable
    get() = this / LocalDensity.current.fontScale
