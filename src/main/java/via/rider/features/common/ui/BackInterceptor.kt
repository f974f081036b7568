package via.rider.features.common.ui

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable

/** While in composition, a system back press runs [onBack] instead of the default back handling. */
@Composable
fun BackInterceptor(onBack: () -> Unit) {
    BackHandler(onBack = onBack)
}
