package via.rider.features.settings.di

import via.rider.managers.BaseServerSettings

/** The server settings of the singleton component, for code built without injection. */
object SettingsModule {
    @JvmStatic
    fun getServerSettings(): BaseServerSettings = ManagerProvider.createManager()
}
