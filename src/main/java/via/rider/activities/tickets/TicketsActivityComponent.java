/*
 * A component implementing this interface fills the injected fields of a RemoteTicketsActivity.
 */
package via.rider.activities.tickets;

public interface TicketsActivityComponent {
    void injectRemoteTicketsActivity(RemoteTicketsActivity activity);
}
