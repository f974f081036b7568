/*
 * A component implementing this interface fills the injected fields of a BaseSupportActivity: the
 * support email use case, the heartbeat, the email sender and the chat repository.
 */
package via.rider.activities.support;

public interface BaseSupportActivityComponent {
    void injectBaseSupportActivity(BaseSupportActivity activity);
}
