package via.rider.features.common.drawer.di

import android.content.Context
import dagger.hilt.EntryPoint
import dagger.hilt.EntryPoints
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import via.rider.ViaRiderApplication
import via.rider.features.common.drawer.DrawerRouter

/** Hilt entry point exposing the [DrawerRouter]. */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface DrawerRouterProvider {
    /** Returns the drawer router. */
    fun provideRouter(): DrawerRouter

    companion object {
        /**
         * Obtain a [DrawerRouter] through Hilt, for call sites that are not injected.
         *
         * @param context Context used to resolve the [DrawerRouterProvider] entry point.
         * Defaults to [ViaRiderApplication.getInstance] when not supplied.
         */
        @JvmStatic
        fun obtainRouter(context: Context = ViaRiderApplication.getInstance()): DrawerRouter {
            // SingletonComponent entry points are looked up on the application, so an Activity or
            // any other context may be passed.
            val appContext = context.applicationContext
            val routerProvider = EntryPoints.get(appContext, DrawerRouterProvider::class.java)
            // Each call resolves the entry point again; nothing is cached here.
            return routerProvider.provideRouter()
        }

        @JvmStatic
        fun createRouter(context: Context): DrawerRouter = obtainRouter(context)

        @JvmStatic
        fun get(context: Context = ViaRiderApplication.getInstance()): DrawerRouter = obtainRouter(context)

        @JvmStatic
        val factory: Factory get() = Factory
    }

    /** Resolves the router for view models and views built outside Hilt. */
    object Factory {
        fun create(context: Context): DrawerRouter = obtainRouter(context)
        fun createRouter(context: Context): DrawerRouter = obtainRouter(context)
        fun factoryFor(context: Context): DrawerRouter = obtainRouter(context)
    }

    object DefaultDrawerRouterFactory {
        fun create(context: Context): DrawerRouter = obtainRouter(context)
    }
}

/** Resolves the router for view models built outside Hilt. */
object DrawerRouterProviderImpl {
    @JvmStatic
    fun getDrawerRouter(context: Context): DrawerRouter = DrawerRouterProvider.obtainRouter(context)
}
