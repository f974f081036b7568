/*
 * Lets code that cannot use constructor injection get the Hilt-provided
 * AccessibilityVisibilityHelper. The static helper looks up this entry point and calls its getter.
 */
package via.rider.features.common.accessibility.di

import android.content.Context
import dagger.hilt.EntryPoints
import via.rider.features.common.accessibility.AccessibilityVisibilityHelper

/**
 * Hilt entry point for accessing [AccessibilityVisibilityHelper].
 */
interface AccessibilityVisibilityProvider {
    fun getVisibilityHelper(): AccessibilityVisibilityHelper

    companion object {
        @JvmStatic
        fun provideVisibilityHelper(context: Context): AccessibilityVisibilityHelper {
            // The lookup always goes through the application context, so callers may pass any
            // Context, such as an Activity or View context.
            return EntryPoints
                .get(context.applicationContext, AccessibilityVisibilityProvider::class.java)
                .getVisibilityHelper()
        }
    }
}
