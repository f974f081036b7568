package via.rider.adapters.tickets

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import via.rider.fragments.tickets.TicketImageFragment
import via.rider.frontend.response.tickets.GetTicketsResponse

/**
 * One page per ticket of [response], each showing the ticket's image. A page that cannot load its
 * image shows the response's load error message.
 */
class TicketsPagerAdapter(
    fragmentManager: FragmentManager,
    private val response: GetTicketsResponse,
) : FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val tickets = response.ticketsList.orEmpty()

    override fun getCount(): Int = tickets.size

    override fun getItem(position: Int): Fragment =
        TicketImageFragment(tickets[position], response.ticketLoadingErrorMessage)
}
