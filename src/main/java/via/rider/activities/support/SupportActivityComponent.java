/*
 * A component implementing this interface fills the injected fields of a SupportCenterActivity.
 */
package via.rider.activities.support;

public interface SupportActivityComponent {
    void injectSupportCenterActivity(SupportCenterActivity activity);
}
