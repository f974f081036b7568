/*
 * Draws the header for a booking flow step: an optional back arrow, a title that can take focus
 * and is marked as a heading, an optional one-line caption on the end side, and an optional linear
 * progress bar underneath. The arrow, title and caption share one ConstraintLayout whose
 * references link to each other, so the title sits between them. Tapping the arrow goes to the
 * nearest back-pressed dispatcher, not to a callback. The caller owns the FocusRequester and
 * should request focus only after this header has been composed.
 */
package via.rider.features.booking_flow.ui

import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.foundation.progressSemantics
import androidx.constraintlayout.compose.ConstraintLayout
import com.pelvevan.design_system.AppTheme
import com.pelvevan.design_system.atom.IconSource
import com.pelvevan.design_system.atom.PlexIcon

@Composable
fun BookingFlowHeader(
    title: String,
    titleFocusRequester: FocusRequester,
    shouldShowBackButton: Boolean = false,
    shouldShowProgress: Boolean = false,
    progressTitle: String? = null,
    progress: Float? = null,
) {

    // Null when no dispatcher owner is provided, and the arrow's click then does nothing because
    // of the safe call.
    val onBackPressedDispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher

    ConstraintLayout(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = AppTheme.dimens.spacing)
            .padding(horizontal = AppTheme.dimens.spacing)
    ) {
        // Read here because stringResource is composable and cannot be called inside the
        // non-composable semantics block below.
        val backDescription = stringResource(hinwech.neumunster.R.string.talkback_back)
        // All three references are created every time, so the title's constraints can name the
        // arrow and caption whatever the flags say.
        val (backButton, progressBar, titleText) = createRefs()

        if (shouldShowBackButton) {
            PlexIcon(
                modifier = Modifier
                    .padding(end = AppTheme.dimens.spacing)
                    .size(AppTheme.dimens.iconSize)
                    .clickable { onBackPressedDispatcher?.onBackPressed() }
                    .constrainAs(backButton) {
                        centerVerticallyTo(parent)
                        end.linkTo(titleText.start)
                    }
                    .semantics {
                        contentDescription = backDescription

                    },
                icon = IconSource.IconData(drawable = hinwech.neumunster.R.drawable.ic_header_back_arrow),
                contentDescription = stringResource(hinwech.neumunster.R.string.talkback_back),

                )
        }

        // A null progressTitle shows as empty text, and long text is cut to one line with an
        // ellipsis.
        if (shouldShowProgress) {
            Text(
                modifier = Modifier.constrainAs(progressBar) {
                    top.linkTo(titleText.top)
                    bottom.linkTo(titleText.bottom)
                    end.linkTo(parent.end)
                },
                text = progressTitle ?: "",
                color = AppTheme.colors.secondary,
                style = AppTheme.typography.caption,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }

        Text(
            modifier = Modifier
                .padding(vertical = AppTheme.dimens.titlePadding)
                .constrainAs(titleText) {
                    bottom.linkTo(parent.bottom)
                    // Bias 0 pushes the title to the start of the space between the arrow and the
                    // caption, so it is start-aligned rather than centred.
                    linkTo(
                        start = backButton.end,
                        end = progressBar.start,
                        bias = 0f
                    )
                }
                .focusRequester(titleFocusRequester)
                .focusable()
                .semantics { heading() },
            text = title,
            color = AppTheme.colors.primary,
            style = AppTheme.typography.title
        )
    }

    // Emitted after the ConstraintLayout, so the caller's layout decides where the bar goes. A
    // null progress is drawn as 0f, an empty bar.
    if (shouldShowProgress) {
        LinearProgressIndicator(
            progress = progress ?: 0f,
            modifier = Modifier.fillMaxWidth()
                .height(AppTheme.dimens.progressHeight)
                .progressSemantics(),
            color = AppTheme.colors.accent,
        )
    }
}
