/*
 * Draws a sub-service's icon, loading it from the model's URI when one is set and otherwise
 * falling back to a bundled drawable tinted with the theme's primary color.
 */
package via.rider.features.subservices

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.AppTheme
import com.pelvevan.design_system.atom.PlexIcon
import hinwech.neumunster.R
import via.rider.features.subservices.models.SubServiceModel

@Composable
fun SubServiceIcon(
    modifier: Modifier = Modifier,
    model: SubServiceModel,
) {
    val subServiceIconDetails = model.subServiceIconDetails
    val iconUri = subServiceIconDetails.iconUri
    // A large icon gets 40dp and any other gets 24dp. The size is applied only in the URI branch;
    // the fallback keeps whatever size the caller's modifier already sets.
    val size = if (subServiceIconDetails.isLargeIcon) {
        40.dp
    } else {
        24.dp
    }
    if (iconUri != null) {
        PlexIcon.fromUri(
            uri = iconUri,
            modifier = modifier.size(size),
            contentScale = ContentScale.Fit,
        )
    } else {
        // Default icon when no icon URI is provided
        PlexIcon.fromResource(
            resId = R.drawable.ic_partner_proposal_square_main,
            modifier = modifier,
            tint = AppTheme.colors.primary,
        )
    }
}
