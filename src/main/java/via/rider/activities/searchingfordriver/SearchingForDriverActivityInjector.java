/*
 * A component implementing this interface fills the injected fields of a
 * SearchingForDriverActivity.
 */
package via.rider.activities.searchingfordriver;

public interface SearchingForDriverActivityInjector {
    void injectSearchingForDriverActivity(SearchingForDriverActivity activity);
}
