package via.rider.activities

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.widget.TextView
import hinwech.neumunster.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import via.rider.account.data_manager.AccountManager
import via.rider.backend.BackendStandIn
import via.rider.design_system.ui.PlexInputFieldView
import via.rider.start.AppStart

/** The profile screen of a rider who logged in shows the account the backend holds for them. */
@RunWith(AppStart.Runner::class)
class AccountScreensTest {
    @Test
    fun profileShowsLoggedInRidersAccount() {
        // As on a device: the active network reaches the internet.
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        BackendStandIn.start()
        try {
            // Not made visible: the host's first traversal would focus a Compose field before it is laid out.
            val login = Robolectric.buildActivity(LoginActivity::class.java).create().start().resume().get()
            login.findViewById<PlexInputFieldView>(R.id.emailLoginView).text = "rider@example.com"
            login.findViewById<PlexInputFieldView>(R.id.passwordLoginView).text = "secret1"
            login.findViewById<View>(R.id.toolbar_button).performClick()
            awaitMain { shadowOf(login).peekNextStartedActivity() != null }
            // The home screen the login opens loads the rider's account; this does the same.
            AccountManager.get().getNetworkAsync(onSuccess = {}, onFailed = {})
            awaitMain { AccountManager.get().getData().accountResponse != null }

            val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
            assertFalse(profile.isFinishing)
            assertEquals("rider@example.com", profile.findViewById<TextView>(R.id.tvEmail).text.toString())
            assertEquals("Rider 1001", profile.findViewById<TextView>(R.id.tvName).text.toString())
        } finally {
            BackendStandIn.stop()
        }
    }

    private fun awaitMain(done: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(100)
        }
    }
}
