package via.rider.features.common.accessibility.di

import android.content.Context
import via.rider.features.common.accessibility.AccessibilityVisibilityHelper

/** The accessibility visibility helper of the singleton component, for code built without injection. */
object AccessibilityModule {
    @JvmStatic
    fun getAccessibilityVisibilityHelper(context: Context): AccessibilityVisibilityHelper =
        AccessibilityVisibilityProvider.provideVisibilityHelper(context)
}
