/*
 * Lets code that Hilt does not inject obtain IsRecaptchaEnabledUseCase from the singleton
 * component.
 */
package via.rider.features.recaptcha

import android.content.Context
import dagger.hilt.EntryPoint
import dagger.hilt.EntryPoints
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@EntryPoint
@InstallIn(SingletonComponent::class)
interface RecaptchaEntryPoint {

    fun getRecaptchaComponent(): IsRecaptchaEnabledUseCase

    companion object {
        @JvmStatic
        fun getEntryPoint(context: Context): IsRecaptchaEnabledUseCase {
            // The entry point is installed in SingletonComponent, which EntryPoints.get resolves
            // from the application context.
            val appContext = context.applicationContext
            val hiltEntryPoint = EntryPoints.get(appContext, RecaptchaEntryPoint::class.java)
            return hiltEntryPoint.getRecaptchaComponent()
        }
    }
}
