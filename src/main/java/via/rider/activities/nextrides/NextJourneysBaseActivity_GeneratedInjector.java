/*
 * Declares the single member injection method for MyNextJourneysActivity.
 */
package via.rider.activities.nextrides;

public interface NextJourneysBaseActivity_GeneratedInjector {
    void injectMyNextJourneysActivity(MyNextJourneysActivity activity);
}
