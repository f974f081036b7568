package via.rider.features.fixed_route_realtime.di

import dagger.hilt.EntryPoint
import dagger.hilt.EntryPoints
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import retrofit2.Retrofit
import via.analytics.tracker.base.AnalyticsTracker
import via.rider.ViaRiderApplication
import via.rider.background.manager.AppForegroundMonitor
import via.rider.background.manager.NetworkConnectivityObserver
import via.rider.features.fixed_route_realtime.analytics.FixedRouteErrorTracker
import via.rider.features.fixed_route_realtime.data.api.FixedRouteRealTimeApi
import via.rider.features.fixed_route_realtime.data.mapper.FixedRouteRealtimeMapper
import via.rider.features.fixed_route_realtime.data.repository.FixedRouteRealTimeRepository
import via.rider.features.fixed_route_realtime.domain.FixedRouteRealTimeManager
import via.rider.features.fixed_route_realtime.domain.FixedRouteRealTimePollingUseCase
import via.rider.features.fixed_route_realtime.domain.IsLiveFixedRouteEnabledUseCase

/**
 * The singleton bindings fixed-route real-time tracking is built from, for code outside Hilt
 * injection (the trip details view model).
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface FixedRouteRealTimeEntryPoint {
    fun retrofit(): Retrofit
    fun appForegroundMonitor(): AppForegroundMonitor
    fun networkConnectivityObserver(): NetworkConnectivityObserver
    fun analyticsTracker(): AnalyticsTracker
    fun isLiveFixedRouteEnabledUseCase(): IsLiveFixedRouteEnabledUseCase

    companion object {
        @JvmStatic
        fun get(): FixedRouteRealTimeEntryPoint =
            EntryPoints.get(ViaRiderApplication.getInstance(), FixedRouteRealTimeEntryPoint::class.java)

        /**
         * A new manager with its own repository cache and polling use case. Each holder (one per
         * trip details view model) gets its own, since a manager tracks one set of targets.
         */
        @JvmStatic
        fun createManager(mapper: FixedRouteRealtimeMapper): FixedRouteRealTimeManager {
            val entryPoint = get()
            val repository = FixedRouteRealTimeRepository(
                entryPoint.retrofit().create(FixedRouteRealTimeApi::class.java),
                mapper,
                FixedRouteErrorTracker(entryPoint.analyticsTracker()),
            )
            val pollingUseCase = FixedRouteRealTimePollingUseCase(
                repository,
                entryPoint.appForegroundMonitor(),
                entryPoint.networkConnectivityObserver(),
            )
            return FixedRouteRealTimeManager(pollingUseCase, repository, mapper)
        }
    }
}
