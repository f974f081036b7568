/*
 * This interface is empty and only inherits injectSearchingForDriverActivity, so one type can
 * carry that injection.
 */
package via.rider.activities.searchingfordriver;

public interface SearchingForDriverInjector extends SearchingForDriverActivityInjector {
}
