/*
 * Declares one method, injectRiderActivity, that takes a BasePaymentActivity.
 */
package via.rider.activities;

public interface RiderActivityComponent {
    void injectRiderActivity(BasePaymentActivity activity);
}
