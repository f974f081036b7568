package via.rider.features.tenant

/** The tenant (operator) this build of the app serves; every request names it. */
interface TenantRepository {
    fun getTenantId(): String
}
