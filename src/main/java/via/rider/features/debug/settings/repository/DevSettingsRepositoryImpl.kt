package via.rider.features.debug.settings.repository

/** The settings of a release build, which carries no developer overrides. */
class DevSettingsRepositoryImpl : DevSettingsRepository {
    override fun getDevOverrideSubService(): String? = null

    override fun getCustomAppId(): String? = null
}
