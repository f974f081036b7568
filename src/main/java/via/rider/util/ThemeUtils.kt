package via.rider.util

import android.content.Context
import android.content.res.Configuration

object ThemeUtils {
    /** Whether the context is in night (dark) mode. */
    @JvmStatic
    fun isDarkTheme(context: Context): Boolean =
        context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
}
