/*
 * Loads the Google sign-in failure text from the application context's string resources each time
 * it is called.
 */
package via.rider.features.authentication.external.domain.sso_native

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import hinwech.neumunster.R
import javax.inject.Inject

/** The message shown when Google sign-in fails. */
class NativeSsoHandler @Inject constructor(@ApplicationContext private val context: Context) {
    fun getErrorMessage(): String = context.getString(R.string.sso_login_error_body)
}
