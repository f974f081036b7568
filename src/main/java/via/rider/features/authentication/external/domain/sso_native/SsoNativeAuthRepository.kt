package via.rider.features.authentication.external.domain.sso_native

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/** Google sign-in settings of this app build: the backend's OAuth client id the ID token is requested for. */
class SsoNativeAuthRepository @Inject constructor(@ApplicationContext private val context: Context) {
    fun getServerClientId(): String? {
        val id = context.resources.getIdentifier(SERVER_CLIENT_ID, "string", context.packageName)
        return if (id != 0) context.getString(id) else null
    }

    private companion object {
        const val SERVER_CLIENT_ID = "string_google_server_client_id"
    }
}
