/*
 * Answers the tenant id from a string resource read through the application context, so each
 * build's resources decide it.
 */
package via.rider.features.tenant

import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import android.content.Context

import hinwech.neumunster.R

class TenantIdProvider @Inject constructor(@ApplicationContext private val context: Context) : TenantRepository {
    override fun getTenantId(): String =
        context.getString(R.string.string_tenant_id)
}
