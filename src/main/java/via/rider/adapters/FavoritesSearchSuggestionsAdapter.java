/*
 * Shows a RecyclerView list that mixes section headers with selectable place suggestions, and
 * speaks result counts for screen readers. getItemViewType sorts each suggestion into a header or
 * an item by its SuggestionType. onCreateViewHolder builds the matching holder, and
 * onBindViewHolder fills in either the item's name, address line and icon or the header's title
 * and margins. updateSuggestions swaps the shared suggestions list, refreshes every row, then
 * schedules a spoken count of the non-header rows. Taps on item rows go through
 * onSuggestionClicked to the listener given at construction.
 */
package via.rider.adapters;

import static via.rider.model.SuggestionType.SUGGESTION_TYPE_ADDRESS_ELEMENT;
import static via.rider.model.SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT;
import static via.rider.model.SuggestionType.SUGGESTION_TYPE_HEADER_FAVORITE;
import static via.rider.model.SuggestionType.SUGGESTION_TYPE_HEADER_HISTORY;
import static via.rider.model.SuggestionType.SUGGESTION_TYPE_HEADER_SUGGESTION;
import static via.rider.model.SuggestionType.SUGGESTION_TYPE_PLACE_ELEMENT;
import static via.rider.model.SuggestionType.SUGGESTION_TYPE_POI_ELEMENT;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.recyclerview.widget.RecyclerView;

import hinwech.neumunster.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import via.rider.components.CustomTextView;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ListUtils;
import via.rider.managers.ConfigManager;
import via.rider.model.AddressType;
import via.rider.model.SerializableSuggestion;
import via.rider.model.SuggestionType;

public class FavoritesSearchSuggestionsAdapter extends RecyclerView.Adapter<FavoritesSearchSuggestionsAdapter.SuggestionViewHolder> {

    public static final ViaLogger logger = ViaLogger.getLogger(FavoritesSearchSuggestionsAdapter.class);
    /**
     * Per-suggestion numbers read when an item is bound; a missing key or a zero value leaves the
     * holder's count at its previous value, which is 0 for a new holder.
     */
    protected Map<SerializableSuggestion, Integer> suggestionCounts = new HashMap<SerializableSuggestion, Integer>();
    /**
     * The total spoken after each item name in the "count from total" accessibility text; it
     * starts at 0.
     */
    protected int totalCount = 0;

    /**
     * Receives the tapped suggestion; only item rows get a click handler, so headers never reach
     * it.
     */
    public interface SuggestionSelectionListener {
        void onSuggestionSelected(SerializableSuggestion suggestion);
    }

    protected Context context;
    protected List<SerializableSuggestion> suggestions;
    private SuggestionSelectionListener clickListener;

    /**
     * The list is kept by reference, so later changes to the caller's list appear on the next
     * refresh. A null listener makes taps do nothing.
     */
    public FavoritesSearchSuggestionsAdapter(@NonNull Context context,
                                             @NonNull List<SerializableSuggestion> suggestions,
                                             @NonNull AddressType addressType,
                                             SuggestionSelectionListener listener) {
        this.context = context;
        this.suggestions = suggestions;
        this.clickListener = listener;

    }
    /**
     * The ordinals are the view-type ints RecyclerView sees (HEADER is 0, ITEM is 1), so
     * reordering the constants changes those values.
     */
    private enum VIEW_TYPES {
        HEADER,
        ITEM
    }
    /**
     * Announce the number of results the user can now choose from.
     */
    private void announceResults(@NotNull View view, int previousSize, boolean hasChangedData) {
        final int currentSize = getItemCount();

        //Only announce if talkback is enabled and the list size or its data has changed.
        if (AccessibilityUtils.isVoiceOverEnabled() && (currentSize != previousSize || hasChangedData)) {
            int itemsCount = 0;
            // Counts only non-header rows: a list of header, two items, header and one item has
            // currentSize 5 but announces 3. An empty list announces 0.
            if (currentSize > 0) {
                List<SuggestionType> headerSuggestion = Arrays.asList(SUGGESTION_TYPE_HEADER_SUGGESTION,
                        SUGGESTION_TYPE_HEADER_HISTORY, SUGGESTION_TYPE_HEADER_FAVORITE);
                for (SerializableSuggestion serializableSuggestion : suggestions) {
                    if(!headerSuggestion.contains(serializableSuggestion.getSuggestionType())) {
                        itemsCount++;
                    }
                }
            }
            // Copied to a final local so the delayed lambda can capture it.
            final int finalCurrentSize = itemsCount;

            // Delayed by 500 ms on the main thread rather than spoken at once.
            ActivityUtil.scheduleOnMainThread(() -> announceResultsFound(view, finalCurrentSize), 500);
        }
    }

    /**
     * True for null, "" and whitespace-only text such as "  ", so such names and descriptions hide
     * their views instead of showing blanks.
     */
    private boolean isEmptyText(String input) {
        return input == null || input.length() == 0 || TextUtils.isEmpty(input.trim());
    }

    private void announceResultsFound(View view, int size) {
        // Fills the count into the talkback_results_found string and speaks it through the given
        // view.
        view.announceForAccessibility(context.getString(R.string.talkback_results_found, size));
    }

    public void updateSuggestions(List<SerializableSuggestion> suggestions,
                                  @NotNull View view) {
        // Read before the list is replaced so the old size can be compared with the new one.
        int previousSuggestionsSize = getItemCount();
        //flag to indicate we should announce even if size has not been changed (so we check if
        // suggestions data has changed).
        boolean hasChangedData = suggestions == null || suggestions.size() == 0 ||
                !ListUtils.safeEquals(this.suggestions, suggestions);
        // Stored by reference, the same as in the constructor.
        this.suggestions = suggestions;
        Injector.inject(this);

        // Refreshes the whole list, because no per-row diff is worked out.
        notifyDataSetChanged();
        announceResults(view, previousSuggestionsSize, hasChangedData);
    }

    /**
     * Returns null when there is no list; a position outside a non-null list throws from List.get.
     */
    public SerializableSuggestion getSuggestion(int position) {
        if (suggestions == null) {
            return null;
        }
        return suggestions.get(position);
    }

    @Override
    public int getItemCount() {
        if (suggestions == null) {
            return 0;
        }
        return suggestions.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so a row's id changes whenever rows are inserted or removed before
        // it.
        return position;
    }

    private void onSuggestionClicked(int position, SerializableSuggestion suggestion, View view) {
        // Does nothing without a listener; the position is used only in the debug log.
        if (clickListener != null) {
            logger.debug("Address Suggestions: click on suggestion from the list. Position = " + position);
            clickListener.onSuggestionSelected(suggestion);
        }
    }

    @Override
    public int getItemViewType(int position) {
        SerializableSuggestion suggestion = getSuggestion(position);
        // Address, POI, favorite and place elements are items; header types and any other type
        // become headers.
        if (suggestion.getSuggestionType() == SUGGESTION_TYPE_ADDRESS_ELEMENT ||
                suggestion.getSuggestionType() == SUGGESTION_TYPE_POI_ELEMENT ||
                suggestion.getSuggestionType() == SUGGESTION_TYPE_FAVORITE_ELEMENT ||
                suggestion.getSuggestionType() == SUGGESTION_TYPE_PLACE_ELEMENT) {
            return VIEW_TYPES.ITEM.ordinal();
        } else {
            return VIEW_TYPES.HEADER.ordinal();
        }
    }

    private void setSuggestionIcon(SerializableSuggestion suggestion, ImageView imageView) {
        // Only POI suggestions use the POI model's icon. Any other type, or a POI with no icon,
        // gets ic_fav_empty_pickup.
        Integer icon = suggestion.getSuggestionType() == SUGGESTION_TYPE_POI_ELEMENT ?
                suggestion.getPoiModel().getIconResource() : null;

        if (icon != null) {
            imageView.setImageResource(suggestion.getPoiModel().getIconResource());
        } else {
            // No POI icon, fall back to the default one
            imageView.setImageResource(R.drawable.ic_fav_empty_pickup);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull SuggestionViewHolder holder, int position) {
        SerializableSuggestion suggestion = getSuggestion(position);
        // Binding runs only for non-null suggestions; the holder type follows getItemViewType.
        if (suggestion != null) {
            if (suggestion.getSuggestionType() == SUGGESTION_TYPE_ADDRESS_ELEMENT ||
                    suggestion.getSuggestionType() == SUGGESTION_TYPE_POI_ELEMENT ||
                    suggestion.getSuggestionType() == SUGGESTION_TYPE_FAVORITE_ELEMENT ||
                    suggestion.getSuggestionType() == SUGGESTION_TYPE_PLACE_ELEMENT) {
                // getOrDefault turns a missing key into 0, and 0 is skipped, so only positive or
                // negative stored counts reach the holder.
                Integer count = suggestionCounts.getOrDefault(suggestion, 0);
                if (count != null && count != 0) {
                    ((ItemViewHolder) holder).count = count;
                }
                // The description line is shown here, but the name branch below hides it again
                // whenever a name is present, so the description appears only when the name is
                // blank.
                if (!isEmptyText(suggestion.getSerializableFavorite().getDesc())){
                    ((ItemViewHolder) holder).addressView.setText(suggestion.getSerializableFavorite().getDesc());
                    ((ItemViewHolder) holder).addressView.setVisibility(View.VISIBLE);
                } else {
                    ((ItemViewHolder) holder).addressView.setVisibility(View.GONE);
                }
                if (!isEmptyText(suggestion.getSerializableFavorite().getName())){
                    ((ItemViewHolder) holder).nameView.setText(suggestion.getSerializableFavorite().getName());
                    ((ItemViewHolder) holder).nameView.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).addressView.setVisibility(View.GONE);
                } else {
                    ((ItemViewHolder) holder).nameView.setVisibility(View.GONE);
                }
                // The icon is picked by the favorite's integer type. Values 0 to 2 map to fixed
                // drawables, 3 defers to setSuggestionIcon, and any other value falls back on the
                // suggestion type.
                switch (suggestion.getSerializableFavorite().getType()) {
                    case 0:
                        ((ItemViewHolder) holder).iconView.setImageResource(R.drawable.ic_plex_favorite_outline);
                        break;
                    case 1:
                        ((ItemViewHolder) holder).iconView.setImageResource(R.drawable.ic_plex_poi_work_outline);
                        break;
                    case 2:
                        ((ItemViewHolder) holder).iconView.setImageResource(R.drawable.ic_plex_poi_home_outline);
                        break;
                    case 3:
                        setSuggestionIcon(suggestion, ((ItemViewHolder) holder).iconView);
                        break;
                    default:
                        if(suggestion.getSuggestionType() == SUGGESTION_TYPE_PLACE_ELEMENT){
                            // set default plex for PLACE
                            ((ItemViewHolder) holder).iconView.setImageResource(R.drawable.ic_plex_defult_search_item_outline);
                        } else if (suggestion.getSuggestionType() == SUGGESTION_TYPE_ADDRESS_ELEMENT){
                            ((ItemViewHolder) holder).iconView.setImageResource(R.drawable.ic_plex_recent_search_item_outline);
                        } else {
                            ((ItemViewHolder) holder).iconView.setImageResource(ConfigManager.PickupDropoffIcons.getPickupDropoffIconResId());
                        }
                }

                // Runs after the switch, so a POI element with a non-null icon always ends up with
                // its POI icon, whatever the favorite type chose.
                if(suggestion.getSuggestionType() == SUGGESTION_TYPE_POI_ELEMENT){
                    Integer icon =  suggestion.getPoiModel().getIconResource();
                    if (icon != null) {
                        ((ItemViewHolder) holder).iconView.setImageResource(icon);
                    }
                }

                ((ItemViewHolder) holder).iconView.setVisibility(View.VISIBLE);
                // The lambda captures the position and suggestion as they were at bind time.
                holder.itemView.setOnClickListener(view -> onSuggestionClicked(position, suggestion, view));
            } else {
                // Picks the title by header type; any other type leaves the text as inflated.
                switch (suggestion.getSuggestionType()) {
                    case SUGGESTION_TYPE_HEADER_SUGGESTION:
                        ((HeaderViewHolder) holder).headerText.setText(R.string.address_suggestions);
                        break;
                    case SUGGESTION_TYPE_HEADER_HISTORY:
                        ((HeaderViewHolder) holder).headerText.setText(R.string.address_recent);
                        break;
                    case SUGGESTION_TYPE_HEADER_FAVORITE:
                        ((HeaderViewHolder) holder).headerText.setText(R.string.address_favorites);
                        break;
                }

                // Margins are left 0, top 0 for the first row and the dimension for later rows,
                // and the dimension for right and bottom.
                int margin = context.getResources().getDimensionPixelOffset(R.dimen.address_suggestions_header_margin);
                ((ViewGroup.MarginLayoutParams) ((HeaderViewHolder) holder).headerText.getLayoutParams()).setMargins(0, position == 0 ? 0 : margin, margin, margin);
            }
        }
    }
    /**
     * Non-static so its accessibility delegate can read the adapter's context and totalCount.
     */
    public class ItemViewHolder extends SuggestionViewHolder {

        public ImageView iconView;
        public CustomTextView nameView;
        public CustomTextView addressView;
        /**
         * This row's number in the spoken "count from total" text; it stays 0 unless a nonzero
         * count is found at bind time.
         */
        public int count = 0;

        public ItemViewHolder(View view) {
            super(view);
            // Not recyclable, so the count and visibilities set during binding stay with this
            // row's holder.
            setIsRecyclable(false);

            iconView = view.findViewById(R.id.favorite_suggestion_ic);

            nameView = view.findViewById(R.id.favorite_suggestion_name);
            addressView = view.findViewById(R.id.favorite_suggestion_address);

            ViewCompat.setAccessibilityDelegate(nameView, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    // Rebuilt every time the node info is made, so the spoken text uses the
                    // current count and totalCount; e.g. count 2 and totalCount 5 append the
                    // formatted accessibility_count_from text to the name.
                    info.setText(info.getText() + " " + getOuterAdapter().context.getString(R.string.accessibility_count_from, count, totalCount));
                }
            });

        }

        final FavoritesSearchSuggestionsAdapter getOuterAdapter() {
            return FavoritesSearchSuggestionsAdapter.this;
        }
    }
    /**
     * Static because it needs no adapter state.
     */
    public static class HeaderViewHolder extends SuggestionViewHolder{
        public CustomTextView headerText;

        public HeaderViewHolder(View view) {
            super(view);
            setIsRecyclable(false);

            headerText = view.findViewById(R.id.suggestions_header_text);

            ViewCompat.setAccessibilityDelegate(headerText, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(view, info);
                    // Clears the collection position info from the header's node and marks it as a
                    // heading for screen readers.
                    info.setCollectionItemInfo(null);
                    info.setHeading(true);
                }
            });
        }
    }
    @Override
    public SuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both layouts are inflated on every call; only the one that matches viewType is used.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.suggestions_item, parent, false);
        View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.suggestions_header_view, parent, false);
        // Any view type other than HEADER's ordinal produces an item holder.
        if (viewType == VIEW_TYPES.HEADER.ordinal()) {
            return new HeaderViewHolder(headerView);
        } else {
            return new ItemViewHolder(view);
        }
    }
    /**
     * Common base type so one adapter can hold both header and item holders.
     */
    public static class SuggestionViewHolder extends RecyclerView.ViewHolder {

        public SuggestionViewHolder(View view) {
            super(view);
        }
    }
}
