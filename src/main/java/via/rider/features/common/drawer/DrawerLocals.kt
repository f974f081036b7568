@file:OptIn(androidx.compose.material.ExperimentalMaterialApi::class)

package via.rider.features.common.drawer

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.ProvidedValue
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.compositionLocalOf

/** The configuration a drawer screen hands to the drawer host and to its own content. */
val LocalDrawerConfiguration: ProvidableCompositionLocal<DrawerConfiguration> =
    compositionLocalOf { DrawerConfiguration() }

/** The same local, read by content that only needs the drawer's swipe state. */
val LocalDrawer: ProvidableCompositionLocal<DrawerConfiguration> get() = LocalDrawerConfiguration

/** Access to the drawer configuration local, under the names the screens use. */
object DrawerLocals {
    val LocalDrawerConfiguration: ProvidableCompositionLocal<DrawerConfiguration>
        get() = via.rider.features.common.drawer.LocalDrawerConfiguration

    val drawerConfiguration: ProvidableCompositionLocal<DrawerConfiguration> get() = LocalDrawerConfiguration

    fun localDrawerConfiguration(): ProvidableCompositionLocal<DrawerConfiguration> = LocalDrawerConfiguration

    fun localDrawerState(): ProvidableCompositionLocal<DrawerConfiguration> = LocalDrawerConfiguration

    val current: DrawerConfiguration
        @Composable @ReadOnlyComposable get() = LocalDrawerConfiguration.current

    infix fun provides(value: DrawerConfiguration): ProvidedValue<DrawerConfiguration> =
        LocalDrawerConfiguration provides value
}
