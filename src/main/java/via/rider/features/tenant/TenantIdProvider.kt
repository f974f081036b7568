package via.rider.features.tenant

import android.content.Context

import hinwech.neumunster.R

class TenantIdProvider(private val context: Context) : TenantRepository {
    /**
     * Read from the string resource on every call; nothing is cached.
     */
    override fun getTenantId(): String =
        context.getString(R.string.string_tenant_id)
}
