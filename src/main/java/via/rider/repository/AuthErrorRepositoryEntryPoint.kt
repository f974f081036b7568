/*
 * Hilt entry point into the singleton component that lets code outside constructor injection, Java
 * included, fetch the AuthErrorRepository.
 */
package via.rider.repository

import android.content.Context
import dagger.hilt.EntryPoint
import dagger.hilt.EntryPoints
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import kotlin.jvm.JvmStatic
import via.rider.ViaRiderApplication

@EntryPoint
@InstallIn(SingletonComponent::class)
interface AuthErrorRepositoryEntryPoint {
    fun authErrorRepository(): AuthErrorRepository

    companion object {
        @JvmStatic
        @JvmOverloads
        fun getAuthErrorRepository(context: Context = ViaRiderApplication.getInstance()): AuthErrorRepository {
            val hiltEntryPoint = EntryPoints.get(
                context,
                AuthErrorRepositoryEntryPoint::class.java
            )
            return hiltEntryPoint.authErrorRepository()
        }
    }
}
