/*
 * Draws the search screen's top bar as a themed header with a title, a divider underneath and a
 * back-style button whose click calls the caller's close callback.
 */
package via.rider.features.home_search_screen.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.pelvevan.design_system.PlexTheme
import com.pelvevan.design_system.atom.HeaderVariants
import com.pelvevan.design_system.atom.PlexHeader
import com.pelvevan.design_system.molecule.PlexBackButton
import hinwech.neumunster.R

@Composable
fun SearchScreenAppBar(
    title: String,
    paddingValues: PaddingValues? = null,
    onCloseNavigation: () -> Unit = { },
) {
    // Explicit paddingValues replace the default entirely; only when null does the header get
    // medium start and end padding, with no vertical padding.
    PlexHeader(text = title,
        variant = HeaderVariants.Default,
        navigationIcon = {
            PlexBackButton(
                contentDescription = stringResource(R.string.button_close),
                onClick = onCloseNavigation,
            )
        },
        paddingValues = paddingValues ?: PaddingValues(start = PlexTheme.dimens.medium, end = PlexTheme.dimens.medium),
        textStyle = PlexTheme.typography.titleStyle,
        showDivider = true)
}
