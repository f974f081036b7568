/*
 * Shows a category list in a modal bottom sheet that opens itself when first composed and reports
 * selection and closing through callbacks. CategoriesListBottomSheet owns the sheet state and a
 * coroutine scope. The back press, the close button and a row tap all animate the sheet to Hidden
 * through that state, and one effect watching the state turns the arrival at Hidden into
 * onDismiss. CategoriesListContent draws the title, the close button and a height-capped scrolling
 * list, with one CategoryListRow per category; these content composables only forward taps upward
 * and hold no sheet state.
 */
package via.rider.features.home_search_screen.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Text
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.pelvevan.design_system.AppTheme
import com.pelvevan.design_system.atom.CtaButtonDefaults
import com.pelvevan.design_system.atom.IconSource
import com.pelvevan.design_system.atom.PlexIcon
import com.pelvevan.design_system.atom.PlexModalBottomSheet
import com.pelvevan.design_system.icon.IconRegistry

import hinwech.neumunster.R

import kotlinx.coroutines.launch

import via.rider.features.common.ui.CircleCloseButton
import via.rider.features.home_search_screen.model.CategoryChipUiModel
import via.rider.util.ViewIdUtil

/** Tamanho do ícone da linha. */
private val iconSize: Dp = 20.dp

/**
 * Altura mínima da linha.
 */
private val rowHeight: Dp = 56.dp

/**
 * Altura máxima da lista rolável.
 */
private val listMaxHeight: Dp = 520.dp

/**
 * Bottom sheet com a lista completa de categorias, reutilizando o componente [PlexModalBottomSheet].
 *
 * @param categories categorias a exibir.
 * @param onCategoryClick chamado ao tocar numa linha.
 * @param onDismiss chamado quando o sheet fica oculto depois de ter sido exibido.
 */
@Composable
fun CategoriesListBottomSheet(
    categories: List<CategoryChipUiModel>,
    onCategoryClick: (CategoryChipUiModel) -> Unit,
    onDismiss: () -> Unit,
) {
  val focusManager = LocalFocusManager.current
  val keyboardController = LocalSoftwareKeyboardController.current
  val scope = rememberCoroutineScope()
  // The sheet starts Hidden so the first LaunchedEffect can animate it open. skipHalfExpanded
  // makes show() go straight to fully expanded instead of stopping half open.
  val bottomSheetState =
      rememberModalBottomSheetState(
          initialValue = ModalBottomSheetValue.Hidden,
          skipHalfExpanded = true,
      )
  // The sheet is already Hidden at the start, so without this flag the watching effect would call
  // onDismiss before the sheet ever opened.
  val hasBeenShown = remember { mutableStateOf(false) }

  // This only starts the hide animation. onDismiss follows later, from the state reaching Hidden,
  // not from this function.
  fun dismissWithAnimation() {
    scope.launch {
      bottomSheetState.hide()
    }
  }

  // hide() suspends until the sheet is hidden, so onCategoryClick runs only after the close
  // animation. If the scope is cancelled first, because the composable left composition, the click
  // is not reported. Because the sheet ends Hidden, a selection also triggers onDismiss.
  fun onCategorySelected(category: CategoryChipUiModel) {
    scope.launch {
      bottomSheetState.hide()
      onCategoryClick(category)
    }
  }

  // The keyboard and focus are cleared before show() so the sheet does not open behind the soft
  // keyboard. hasBeenShown is set once show() returns or is cancelled partway, so a sheet hidden
  // while still opening also reports onDismiss.
  LaunchedEffect(Unit) {
    focusManager.clearFocus(force = true)
    keyboardController?.hide()
    try {
      bottomSheetState.show()
    } finally {
      hasBeenShown.value = true
    }
  }

  // Só notifica o fecho depois de o sheet ter sido exibido pelo menos uma vez.
  LaunchedEffect(bottomSheetState.currentValue, hasBeenShown.value) {
    // This runs again only when currentValue or hasBeenShown changes, so each move into Hidden
    // after the first show calls onDismiss once.
    if (hasBeenShown.value && bottomSheetState.currentValue == ModalBottomSheetValue.Hidden) {
      onDismiss()
    }
  }

  // A back press closes the sheet with the same animation instead of leaving the screen at once.
  BackHandler(onBack = { dismissWithAnimation() })

  // statusBarsPadding keeps the expanded sheet below the status bar.
  Box(
      modifier = Modifier.statusBarsPadding(),
      contentAlignment = Alignment.BottomStart,
  ) {
    // The same bottomSheetState is passed in, so any move to Hidden made through it inside this
    // component also reaches the onDismiss effect above.
    PlexModalBottomSheet(
        sheetContent = {
          CategoriesListContent(
              categories = categories,
              onCategoryClick = { category -> onCategorySelected(category) },
              onDismiss = { dismissWithAnimation() },
          )
        },
        sheetState = bottomSheetState,
        isScrimDismiss = true,
    )
  }
}

/** Conteúdo do bottom sheet (título + lista de linhas). */
@Composable
fun CategoriesListContent(
    categories: List<CategoryChipUiModel>,
    onCategoryClick: (CategoryChipUiModel) -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
  // The caller's modifier is applied first, then full width, horizontal screen padding and a
  // prefixed test tag, so the title row and the list share the same side insets.
  Column(
      modifier =
          modifier
              .fillMaxWidth()
              .padding(
                  start = AppTheme.spacing.screenHorizontal,
                  end = AppTheme.spacing.screenHorizontal,
              )
              .testTag(ViewIdUtil.addPrefix("categoriesListBottomSheet")),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start,
  ) {
    Row(
        modifier =
            Modifier.fillMaxWidth()
                .padding(
                    top = AppTheme.spacing.sectionTop,
                    bottom = AppTheme.spacing.elementGap,
                ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
      // weight(1f) lets the title take the remaining width and pushes the close button to the end.
      // heading() marks the title as a heading for accessibility services.
      Text(
          modifier = Modifier.weight(1f).semantics { heading() },
          text = stringResource(R.string.locationCategoryListTitle),
          color = AppTheme.colors.text,
          style = AppTheme.typography.title,
      )
      // This button leads into the sheet's dismiss path, so it ends in onDismiss and never in
      // onCategoryClick.
      CircleCloseButton(
          onClick = onDismiss,
      )
    }

    // The list is capped at listMaxHeight. Shorter lists wrap their rows, and longer ones scroll
    // inside the sheet.
    LazyColumn(
        modifier = Modifier.heightIn(max = listMaxHeight),
    ) {
      items(categories) { category ->
        CategoryListRow(
            category = category,
            onClick = { onCategoryClick(category) },
        )
      }
    }
  }
}

/**
 * Draws one category as a full-width button at least rowHeight tall, with its icon and name on the
 * left and a chevron on the right.
 */
@Composable
private fun CategoryListRow(
    category: CategoryChipUiModel,
    onClick: () -> Unit,
) {
  Column(
      modifier = Modifier,
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start,
  ) {

    // clickable with role Button and mergeDescendants makes the whole row a single accessible
    // button. Both icons clear their semantics, so the merged node announces only the category
    // name.
    Row(
        modifier =
            Modifier.fillMaxWidth()
                .heightIn(min = rowHeight)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = ripple(color = CtaButtonDefaults.colors().rippleColor, bounded = true),
                    onClick = onClick,
                    role = Role.Button,
                )
                .semantics(mergeDescendants = true) { role = Role.Button },
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
      // weight(1f) gives the icon and name all the width the chevron leaves free, keeping the
      // chevron at the end.
      Row(
          modifier = Modifier.weight(1f),
          horizontalArrangement = Arrangement.Start,
          verticalAlignment = Alignment.CenterVertically,
      ) {
        // The icon is resolved from category.iconKey through IconRegistry. It is decorative, so
        // its semantics are cleared.
        PlexIcon(
            iconData =
                IconSource.Drawable(
                    IconRegistry
                        .forKey(category.iconKey)
                        .drawable
                ),
            modifier = Modifier.size(iconSize).clearAndSetSemantics { },
            tint = AppTheme.colors.icon,
        )

        Text(
            modifier = Modifier.padding(start = AppTheme.spacing.elementGap),
            text = category.name,
            color = AppTheme.colors.text,
            style = AppTheme.typography.body,
        )
      }

      PlexIcon(
          iconRes = R.drawable.chevron_right,
          modifier = Modifier.clearAndSetSemantics { },
          tint = AppTheme.colors.icon,
      )
    }
  }
}
