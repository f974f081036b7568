package via.rider.features.home_search_screen.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role

/** The "Set on map" button of the home search: the map icon and label, clickable as one button. */
@Composable
fun SetOnMapButton(modifier: Modifier = Modifier, onClick: () -> Unit) {
    Box(modifier = modifier.clickable(role = Role.Button, onClick = onClick)) {
        SetOnMapButtonSingletons.setOnMapButtonContent()
    }
}
