package via.rider.util

/** The app's shared location provider. */
object LocationProviderHolder {
    @JvmStatic
    fun getInstance(): ViaLocationProvider = LocationHelper.getInstance()
}
