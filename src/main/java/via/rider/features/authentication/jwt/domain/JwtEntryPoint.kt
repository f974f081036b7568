/*
 * Lets code outside Hilt injection, Java callers included, fetch the singleton
 * IsUserJwtAuthenticatedUseCase through a Hilt entry point.
 */
package via.rider.features.authentication.jwt.domain

import android.content.Context
import dagger.hilt.EntryPoint
import dagger.hilt.EntryPoints
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import via.rider.ViaRiderApplication

@EntryPoint
@InstallIn(SingletonComponent::class)
interface JwtEntryPoint {
    fun getJwtService(): IsUserJwtAuthenticatedUseCase

    companion object {

        /*
            for java use
         */
        @JvmStatic
        fun get(): IsUserJwtAuthenticatedUseCase = getDefault()

        @JvmStatic
        fun getInstance(): IsUserJwtAuthenticatedUseCase = getDefault()

        @JvmStatic
        fun getDefaultProvider(): IsUserJwtAuthenticatedUseCase = getDefault()

        @JvmStatic
        fun resolveService(): IsUserJwtAuthenticatedUseCase = getDefault()

        @JvmStatic
        fun getDefault(context: Context = ViaRiderApplication.getInstance()): IsUserJwtAuthenticatedUseCase {
            return EntryPoints.get(context, JwtEntryPoint::class.java)
                .getJwtService()
        }
    }
}
