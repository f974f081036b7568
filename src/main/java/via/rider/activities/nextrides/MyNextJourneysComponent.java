/*
 * Component type that gets the activity injection method by extending the injector interface.
 */
package via.rider.activities.nextrides;

public interface MyNextJourneysComponent extends NextJourneysBaseActivity_GeneratedInjector {
}
