package via.rider.activities

import android.os.Looper
import android.view.View
import android.widget.TextView
import hinwech.neumunster.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import via.rider.account.data_manager.AccountManager
import via.rider.backend.BackendStandIn
import via.rider.design_system.ui.PlexInputFieldView
import via.rider.start.AppStart

/** The profile screen of a rider who logged in shows the account the backend holds for them. */
@RunWith(AppStart.Runner::class)
class AccountScreensTest {
    @Test
    fun profileShowsLoggedInRidersAccount() {
        BackendStandIn.start()
        try {
            val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
            login.findViewById<PlexInputFieldView>(R.id.emailLoginView).text = "rider@example.com"
            login.findViewById<PlexInputFieldView>(R.id.passwordLoginView).text = "secret1"
            login.findViewById<View>(R.id.toolbar_button).performClick()
            repeat(100) {
                if (AccountManager.get().getData().accountResponse != null) return@repeat
                Thread.sleep(100)
                shadowOf(Looper.getMainLooper()).idle()
            }

            val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
            assertFalse(profile.isFinishing)
            assertEquals("rider@example.com", profile.findViewById<TextView>(R.id.tvEmail).text.toString())
            assertEquals("Rider 1001", profile.findViewById<TextView>(R.id.tvName).text.toString())
        } finally {
            BackendStandIn.stop()
        }
    }
}
