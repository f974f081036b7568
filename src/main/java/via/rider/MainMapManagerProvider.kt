package via.rider

import dagger.hilt.EntryPoint
import dagger.hilt.EntryPoints
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import via.rider.features.map.main.MainMapManager
import via.rider.viewmodel.mapactivity.OriginDestinationUserSelectionRepository

/** Hands the main map's singletons to code that Hilt does not inject, such as view model factories. */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface MainMapManagerProvider {
    val originDestinationUserSelectionRepository: OriginDestinationUserSelectionRepository
    val mainMapManager: MainMapManager

    companion object Locator {
        @JvmStatic
        fun getInstance(): MainMapManagerProvider =
            EntryPoints.get(ViaRiderApplication.getInstance(), MainMapManagerProvider::class.java)

        @JvmStatic
        val locator: Locator
            get() = this
    }
}
