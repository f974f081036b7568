package via.rider.features.city

/** The city manager for code outside the dependency graph. */
object CityManagerLocator {
    @JvmStatic
    fun getCityManager(): CityManager = CityManagerProvider.get()
}
