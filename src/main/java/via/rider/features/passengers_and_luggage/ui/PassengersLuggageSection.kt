package via.rider.features.passengers_and_luggage.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.AppTheme
import hinwech.neumunster.R
import via.rider.features.common.ui.DrawerHeader

/**
 * The passengers and luggage section while its options are still loading: the section title over
 * a progress indicator of the height the option list will take.
 */
@Composable
fun PassengersLuggageSection() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(AppTheme.colors.background)
    ) {
        DrawerHeader(title = stringResource(R.string.passengersUpdateTitle))
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(LOADING_HEIGHT.dp),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator(color = AppTheme.colors.progressIndicator)
        }
    }
}

private const val LOADING_HEIGHT = 200
