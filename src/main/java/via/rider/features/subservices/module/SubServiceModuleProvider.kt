package via.rider.features.subservices.module

/** Reach for the sub-service graph from code outside injection (network interceptors). */
object SubServiceModuleProvider {
    @JvmStatic
    val locator: SubServiceProvider
        get() = SubServiceProvider.get()
}
