/*
 * Shows dialogs in a modal bottom sheet, either built from a DialogModel or from any composable
 * content. BottomSheetDialog gathers a focus requester, the screen-reader flag, a coroutine scope
 * and the focus manager, then passes them to ModalDialogWithModel. That function hosts DialogBody
 * in a PlexModalBottomSheet, and DialogBody picks a layout for the model type through
 * getContentForType. With a screen reader on, the body column becomes one focusable node that
 * speaks a summary from buildContentDescription, and the sheet's onViewCreated moves focus onto
 * it. ModalBottomSheetDialog is a simpler path that puts content straight into the sheet, with no
 * model and no focus handling.
 */
package via.rider.features.dialog

import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.ModalBottomSheetDefaults
import androidx.compose.material.Text
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.unit.dp

import com.pelvevan.design_system.DesignSystemTheme
import com.pelvevan.design_system.PlexTheme
import com.pelvevan.design_system.atom.CtaButtonDefaults
import com.pelvevan.design_system.atom.IconSource
import com.pelvevan.design_system.atom.PlexCtaButton
import com.pelvevan.design_system.atom.PlexIcon
import com.pelvevan.design_system.atom.PlexModalBottomSheet
import com.pelvevan.design_system.extension.conditional

import hinwech.neumunster.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import via.rider.features.common.drawer.AnnouncementStyle
import via.rider.features.dialog.models.AnnouncementDialogModel
import via.rider.features.dialog.models.BaseDialogModel
import via.rider.features.dialog.models.DialogModel
import via.rider.features.dialog.models.ErrorDialogModel
import via.rider.infra.utils.AccessibilityUtils
import via.rider.util.ViewIdUtil

// Moves focus to the dialog when a screen reader is active.
private fun requestInitialFocus(
    isVoiceOverEnabled: Boolean,
    scope: CoroutineScope,
    manager: FocusManager,
    requester: FocusRequester,
) {
    // With no screen reader, nothing happens and focus stays wherever it already was.
    if (isVoiceOverEnabled) {
        // The two focus calls run in a coroutine launched on the given scope, not inline in the
        // caller.
        scope.launch {
            // Clearing first drops whatever node held focus before, so the requester can claim it.
            manager.clearFocus()
            // The requester is attached to a focusable node only when DialogBody gets the same
            // true flag, so both sides must be driven by one isVoiceOverEnabled value.
            requester.requestFocus()
        }
    }
}

@Composable
@Suppress("CyclomaticComplexMethod")
private fun DialogBody(
    isVoiceOverEnabled: Boolean,
    dialogModel: DialogModel,
    focusRequester: FocusRequester,
    onDismissAction: () -> Unit,
    bodyContent: (@Composable () -> Unit)?,
) {
    // With the flag off, the column gets no modifier at all. With it on, focusRequester comes
    // before focusable so the requester targets this node, and the whole dialog is read as one
    // content description.
    Column(
        modifier =
            Modifier.conditional(isVoiceOverEnabled) {
                Modifier
                    .focusRequester(focusRequester)
                    .focusable()
                    .semantics { contentDescription = buildContentDescription(dialogModel) }
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The model's runtime type decides whether the standard layout or the model's own content
        // is drawn.
        getContentForType(
            dialogModel,
            onDismissAction,
            bodyContent,
        )
    }
}

/**
 * Stacks an optional header row, an optional description, an optional body slot and up to two
 * buttons, from top to bottom. Every null argument simply removes its part, and every button
 * closes the sheet after its own action.
 */
@Composable
@Suppress("LongMethod", "CyclomaticComplexMethod", "LongParameterList")
private fun DialogContent(
    title: String? = null,
    description: String? = null,
    announcementStyle: AnnouncementStyle = AnnouncementStyle.DEFAULT,
    onDismissAction: () -> Unit,
    bodyContent: (@Composable () -> Unit)? = null,
    primaryButtonText: String? = null,
    primaryButtonAction: (() -> Unit)? = null,
    primaryButtonViewId: String? = null,
    secondaryButtonText: String? = null,
    secondaryButtonAction: (() -> Unit)? = null,
    secondaryButtonViewId: String? = null,
    showCloseButton: Boolean = false,
) {
    Column(
        modifier = Modifier.wrapContentHeight().fillMaxWidth(),
        verticalArrangement = Arrangement.Bottom,
        horizontalAlignment = Alignment.Start,
    ) {
        Column {
            // The row is built when there is a title, a close button, or both; SpaceBetween puts
            // the title at the start and the close icon at the end.
            if (title != null || showCloseButton) {
                Row(
                    modifier =
                        Modifier.fillMaxWidth().padding(
                            start = PlexTheme.spacing.horizontalPadding,
                            top = PlexTheme.spacing.titleTopPadding,
                            end = PlexTheme.spacing.horizontalPadding,
                        ),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    title?.let {
                        Text(
                            text = it,
                            modifier = Modifier.semantics { heading() },
                            style = PlexTheme.typography.heading,
                        )
                    }
                    if (showCloseButton) {
                        // Remembered so the same interaction source survives recomposition and
                        // keeps the ripple state.
                        val interactionSource = remember { MutableInteractionSource() }
                        // The close icon runs only onDismissAction, with no model action.
                        PlexIcon(
                            iconSource = IconSource.IconData(R.drawable.ic_close_24),
                            modifier =
                                Modifier.clickable(
                                    interactionSource = interactionSource,
                                    indication = ripple(bounded = false, radius = 24.dp),
                                    onClick = onDismissAction,
                                ),
                            iconContentDescription = stringResource(id = R.string.button_close),
                        )
                    }
                }
            }
            description?.let {
                Text(
                    text = it,
                    modifier =
                        Modifier.padding(
                            start = PlexTheme.spacing.horizontalPadding,
                            top = PlexTheme.spacing.verticalPadding,
                            end = PlexTheme.spacing.horizontalPadding,
                            bottom = PlexTheme.spacing.verticalPadding,
                        ),
                    style = PlexTheme.typography.body,
                )
            }
        }
        // The body slot gets only bottom padding, so the passed content sets its own horizontal
        // insets.
        bodyContent?.let {
            Box(
                modifier = Modifier.padding(bottom = PlexTheme.spacing.contentBottomPadding),
                contentAlignment = Alignment.TopStart,
            ) {
                it()
            }
        }
        Column(
            modifier =
                Modifier.wrapContentHeight().padding(
                    start = PlexTheme.spacing.horizontalPadding,
                    end = PlexTheme.spacing.horizontalPadding,
                    bottom = PlexTheme.spacing.buttonSpacing,
                ),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.Start,
        ) {
            // A button is drawn only when both its text and its action are non-null. For example,
            // a text with a null action shows no primary button.
            primaryButtonText?.takeIf { primaryButtonAction != null }?.let { primaryText ->
                val buttonColors =
                    when (announcementStyle) {
                        // IMPORTANT announcements swap the primary button to destructive colors;
                        // DEFAULT uses the normal primary colors.
                        AnnouncementStyle.DEFAULT -> CtaButtonDefaults.primaryButtonColors()

                        AnnouncementStyle.IMPORTANT -> CtaButtonDefaults.destructiveButtonColors()
                    }

                // The action runs before onDismissAction, so each press closes the sheet. If the
                // action throws, the dismiss call is not reached.
                PlexCtaButton(
                    title = primaryText,
                    onClick = {
                        primaryButtonAction?.invoke()
                        onDismissAction()
                    },
                    buttonColors = buttonColors,
                    modifier =
                        Modifier
                            .semantics { testTagsAsResourceId = true }
                            .testTag(ViewIdUtil.idPrefix + (primaryButtonViewId.orEmpty())),
                )
            }

            // The spacer is added only with the secondary button. Secondary colors are used for
            // every announcementStyle.
            secondaryButtonText?.takeIf { secondaryButtonAction != null }?.let { secondaryText ->
                Spacer(modifier = Modifier.height(PlexTheme.spacing.buttonSpacing))
                PlexCtaButton(
                    title = secondaryText,
                    onClick = {
                        secondaryButtonAction?.invoke()
                        onDismissAction()
                    },
                    modifier =
                        Modifier
                            .semantics { testTagsAsResourceId = true }
                            .testTag(ViewIdUtil.idPrefix + (secondaryButtonViewId.orEmpty())),
                    buttonColors = CtaButtonDefaults.secondaryButtonColors(),
                )
            }
        }
    }
}

/**
 * Builds the spoken summary by joining parts with ", " and adding " button" after button labels.
 * For example, title "Trip booked", no description, primary "OK" and no secondary give "Trip
 * booked, OK button, ".
 */
private fun buildContentDescription(dialogModel: DialogModel): String =
    when (dialogModel) {
        is AnnouncementDialogModel -> {
            buildString {
                dialogModel.title?.let { title ->
                    append(title)
                    append(", ")
                }
                dialogModel.description?.let { description ->
                    append(description)
                    append(", ")
                }
                dialogModel.primaryButtonText?.let { primaryButtonText ->
                    append(primaryButtonText)
                    append(" button, ")
                }
                dialogModel.secondaryButtonText?.let { secondaryButtonText ->
                    append(secondaryButtonText)
                    append(" button")
                }
            }
        }

        is ErrorDialogModel -> {
            // The error button text is always appended. For example, title "Error", description
            // "Try again" and button "Close" give "Error, Try again, Close button".
            buildString {
                dialogModel.title?.let { title ->
                    append(title)
                    append(", ")
                }
                dialogModel.description?.let { description ->
                    append(description)
                    append(", ")
                }
                append(dialogModel.buttonText)
                append(" button")
            }
        }

        is BaseDialogModel -> {
            // A custom model supplies its own description text as it stands.
            dialogModel.contentDescription
        }
    }

/**
 * Maps each model type to its layout. Announcement and error models go through DialogContent,
 * while a BaseDialogModel draws itself and gets the dismiss callback.
 */
@Composable
private fun getContentForType(
    dialogModel: DialogModel,
    onDismissAction: () -> Unit,
    bodyContent: (@Composable () -> Unit)? = null,
) {
    when (dialogModel) {
        is AnnouncementDialogModel -> {
            DialogContent(
                title = dialogModel.title,
                description = dialogModel.description,
                announcementStyle = dialogModel.announcementStyle,
                onDismissAction = onDismissAction,
                bodyContent = bodyContent,
                primaryButtonText = dialogModel.primaryButtonText,
                primaryButtonAction = dialogModel.primaryButtonAction,
                primaryButtonViewId = dialogModel.primaryButtonViewId ?: ViewIdUtil.buildViewId("dialogPrimaryButtonId"),
                secondaryButtonText = dialogModel.secondaryButtonText,
                secondaryButtonAction = dialogModel.secondaryButtonAction,
                secondaryButtonViewId =
                    dialogModel.secondaryButtonViewId ?: ViewIdUtil.buildViewId("dialogSecondaryButtonId"),
                showCloseButton = dialogModel.showCloseButton,
            )
        }

        is ErrorDialogModel -> {
            // No announcementStyle is passed, so error buttons take the DEFAULT primary colors.
            // There is never a secondary button here.
            DialogContent(
                title = dialogModel.title,
                description = dialogModel.description,
                onDismissAction = onDismissAction,
                bodyContent = bodyContent,
                primaryButtonText = dialogModel.buttonText,
                primaryButtonAction = dialogModel.buttonAction,
                primaryButtonViewId = ViewIdUtil.buildViewId("dialogPrimaryButtonId"),
                showCloseButton = dialogModel.showCloseButton,
            )
        }

        is BaseDialogModel -> {
            // This branch does not use bodyContent; the model's own content is all that is drawn.
            dialogModel.content(onDismissAction)
        }
    }
}

/**
 * Shows any composable in the sheet, with visibility, colors, drag and partial expansion all set
 * by the caller. isVisible defaults to false and goes straight to the sheet.
 */
@Composable
fun ModalBottomSheetDialog(
    dismiss: () -> Unit,
    isVisible: Boolean = false,
    content: @Composable () -> Unit,
    containerColor: Color = PlexTheme.colors.surface,
    scrimColor: Color = ModalBottomSheetDefaults.scrimColor,
    skipPartiallyExpanded: Boolean = false,
    draggableEnabled: Boolean = true,
) {
    // The sheet and its content are composed inside DesignSystemTheme.
    DesignSystemTheme {
        ModalSheetContent(
            isVisible = isVisible,
            onDismissAction = dismiss,
            skipPartiallyExpanded = skipPartiallyExpanded,
            containerColor = containerColor,
            scrimColor = scrimColor,
            draggableEnabled = draggableEnabled,
            bodyContent = content,
        )
    }
}

/**
 * Entry point for model-driven dialogs. It collects the focus and accessibility state that
 * ModalDialogWithModel and DialogBody must share.
 */
@Composable
fun BottomSheetDialog(
    dialogModel: DialogModel,
    dismiss: () -> Unit,
    bodyContent: (@Composable () -> Unit)? = null,
    containerColor: Color = PlexTheme.colors.surface,
) {
    // Remembered so the requester attached in DialogBody and the one used in requestInitialFocus
    // stay the same object across recompositions.
    val focusRequester = remember { FocusRequester() }
    // Read once here and passed down, so the focus request and the body's focusable modifier are
    // based on the same value.
    val isVoiceOverEnabled = AccessibilityUtils.isVoiceOverEnabled()
    // The scope belongs to this composable, so the focus coroutine is cancelled if the dialog
    // leaves composition first.
    val scope = rememberCoroutineScope()
    // The focus manager is the one current where BottomSheetDialog is composed.
    val focusManager = LocalFocusManager.current

    DesignSystemTheme {
        ModalDialogWithModel(
            dialogModel = dialogModel,
            isVoiceOverEnabled = isVoiceOverEnabled,
            scope = scope,
            focusManager = focusManager,
            onDismissAction = dismiss,
            containerColor = containerColor,
            focusRequester = focusRequester,
            bodyContent = bodyContent,
        )
    }
}

/**
 * Puts the sheet in a box padded clear of the status and navigation bars, aligned bottom-start,
 * and passes every setting through unchanged.
 */
@Composable
@Suppress("LongParameterList")
private fun ModalSheetContent(
    isVisible: Boolean,
    onDismissAction: () -> Unit,
    skipPartiallyExpanded: Boolean,
    containerColor: Color,
    scrimColor: Color,
    draggableEnabled: Boolean,
    bodyContent: @Composable () -> Unit,
) {
    Box(
        modifier = Modifier.statusBarsPadding().navigationBarsPadding(),
        contentAlignment = Alignment.BottomStart,
    ) {
        PlexModalBottomSheet(
            isVisible = isVisible,
            onDismiss = { onDismissAction() },
            skipPartiallyExpanded = skipPartiallyExpanded,
            containerColor = containerColor,
            scrimColor = scrimColor,
            draggableEnabled = draggableEnabled,
        ) {
            bodyContent()
        }
    }
}

/**
 * Hosts a model-driven dialog. Visibility comes from the model, and the sheet's creation callback
 * starts the screen-reader focus move.
 */
@Composable
@Suppress("LongParameterList")
private fun ModalDialogWithModel(
    dialogModel: DialogModel,
    isVoiceOverEnabled: Boolean,
    scope: CoroutineScope,
    focusManager: FocusManager,
    onDismissAction: () -> Unit,
    containerColor: Color,
    focusRequester: FocusRequester,
    bodyContent: (@Composable () -> Unit)?,
) {
    // Here visibility comes from the model itself, while ModalBottomSheetDialog has the caller
    // pass it.
    val isVisible = dialogModel.isVisible

    // While the model is visible the scrim is transparent, so nothing behind the sheet is dimmed;
    // otherwise Unspecified is passed.
    val scrimColor =
        if (dialogModel.isVisible) {
            Color.Transparent
        } else {
            Color.Unspecified
        }

    Box(
        modifier = Modifier.statusBarsPadding().navigationBarsPadding(),
        contentAlignment = Alignment.BottomStart,
    ) {
        // skipPartiallyExpanded and draggableEnabled are not passed, so the sheet's own defaults
        // apply to model dialogs.
        PlexModalBottomSheet(
            isVisible = isVisible,
            onViewCreated = {
                requestInitialFocus(
                    isVoiceOverEnabled = isVoiceOverEnabled,
                    scope = scope,
                    manager = focusManager,
                    requester = focusRequester,
                )
            },
            onDismiss = { onDismissAction() },
            containerColor = containerColor,
            scrimColor = scrimColor,
        ) {
            DialogBody(
                isVoiceOverEnabled = isVoiceOverEnabled,
                dialogModel = dialogModel,
                focusRequester = focusRequester,
                onDismissAction = onDismissAction,
                bodyContent = bodyContent,
            )
        }
    }
}
