package via.rider.features.home_search_screen.viewmodel

import androidx.annotation.DrawableRes
import com.pelvevan.design_system.icon.IconRegistry

/**
 * The list icon of a category's results for this icon key: the registry's small (outline) icon,
 * or its fallback for an unknown key.
 */
@DrawableRes
fun String.toCategoryIconRes(): Int = IconRegistry.from(this).getSmall()
