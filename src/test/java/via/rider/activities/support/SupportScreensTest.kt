package via.rider.activities.support

import android.os.Looper
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import hinwech.neumunster.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import via.rider.account.AccountRepository
import via.rider.activities.tickets.NativeTicketsActivity
import via.rider.backend.BackendStandIn
import via.rider.components.CustomTextView
import via.rider.frontend.entity.rider.tickets.ScanTicketDetails
import via.rider.infra.frontend.repository.core.Status
import via.rider.model.viewModel.tickets.TicketsViewModel
import via.rider.start.AppStart

/**
 * The tickets screen loads the rider's tickets from the backend: none at first, then the one the rider added.
 */
@RunWith(AppStart.Runner::class)
class SupportScreensTest {
    @Test
    fun ticketsScreenShowsTheRidersTickets() {
        BackendStandIn.start()
        try {
            val accounts = AccountRepository(RuntimeEnvironment.getApplication())
            accounts.saveCredentials(42L, "token-42")
            val controller = Robolectric.buildActivity(NativeTicketsActivity::class.java).setup()
            val screen = controller.get()
            await { screen.findViewById<CustomTextView>(R.id.emptyViewMessage).text.isNotEmpty() }
            assertEquals("You have no tickets yet", screen.findViewById<CustomTextView>(R.id.emptyViewMessage).text.toString())

            val tickets = ViewModelProvider(screen)[TicketsViewModel::class.java]
            tickets.getAddExistingTicketLiveData().observeForever { }
            tickets.addExistingTicket(accounts.getCredentials().orElse(null), null, null, listOf(ScanTicketDetails("ticket_code", "T-77")))
            await { tickets.getAddExistingTicketLiveData().value?.status == Status.SUCCESS }
            // Coming back to the screen reloads the list.
            controller.pause().resume()
            await { screen.findViewById<View>(R.id.ticketsView).visibility == View.VISIBLE }
            assertEquals(1, screen.findViewById<ViewPager>(R.id.ticketsViewPager).adapter!!.count)
            assertEquals("Your tickets", screen.findViewById<CustomTextView>(R.id.tvScreenTitle).text.toString())
        } finally {
            BackendStandIn.stop()
        }
    }

    private fun await(condition: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(100)
        }
        error("timed out")
    }
}
