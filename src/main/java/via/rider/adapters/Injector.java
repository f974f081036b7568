/*
 * Rebuilds the adapter's suggestionCounts map and totalCount field from its suggestions, so it
 * must run again after every change to that list. Only address, POI, favorite and place
 * suggestions get numbers. For example, [address, other, favorite, place] are numbered 1, 2, 3
 * with a total of 3. A null list leaves the map empty and the total at 0.
 */
package via.rider.adapters;

import static via.rider.model.SuggestionType.SUGGESTION_TYPE_ADDRESS_ELEMENT;
import static via.rider.model.SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT;
import static via.rider.model.SuggestionType.SUGGESTION_TYPE_PLACE_ELEMENT;
import static via.rider.model.SuggestionType.SUGGESTION_TYPE_POI_ELEMENT;

import via.rider.model.SerializableSuggestion;
import via.rider.model.SuggestionType;

/** Numbers the item rows of the adapter's list (1-based, headers skipped) for its "count from total" accessibility text. */
final class Injector {
    private Injector() {
    }

    static void inject(FavoritesSearchSuggestionsAdapter adapter) {
        // The map is cleared first so suggestions from an earlier list keep no stale number.
        adapter.suggestionCounts.clear();
        int count = 0;
        if (adapter.suggestions != null) {
            for (SerializableSuggestion suggestion : adapter.suggestions) {
                SuggestionType type = suggestion.getSuggestionType();
                if (type == SUGGESTION_TYPE_ADDRESS_ELEMENT || type == SUGGESTION_TYPE_POI_ELEMENT
                        || type == SUGGESTION_TYPE_FAVORITE_ELEMENT || type == SUGGESTION_TYPE_PLACE_ELEMENT) {
                    // Pre-incrementing gives the first counted row the number 1 rather than 0.
                    adapter.suggestionCounts.put(suggestion, ++count);
                }
            }
        }
        // The total equals the last number given out.
        adapter.totalCount = count;
    }
}
