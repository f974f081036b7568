/*
 * Shows saved favorite places as cards in a list and routes delete and edit taps to a listener.
 * getView builds a fresh card per row, loading a map image and, when a named favorite has no
 * description, starting an asynchronous address lookup. A lookup result updates the card, replaces
 * the entry in the adapter's list and updates the stored favorite through the repository.
 * removeFavoritesByName removes entries by name or resets typed ones to empty placeholders.
 */
package via.rider.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import hinwech.neumunster.R;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import via.rider.components.FavoriteCardView;
import via.rider.frontend.entity.location.ViaLatLng;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.AddressEntity;
import via.rider.model.AddressType;
import via.rider.model.SerializableFavorite;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.repository.repository.RepositoriesContainer;
import via.rider.util.address.finder.AddressFinder;
import via.rider.util.address.finder.AddressFinderSettings;
import via.rider.util.address.finder.AddressRequest;
import via.rider.util.address.finder.AddressResult;

public class FavoritesAdapter extends ArrayAdapter<SerializableFavorite> {

    private List<SerializableFavorite> favorites;
    public static final ViaLogger logger = ViaLogger.getLogger(FavoritesAdapter.class);
    private FavoritesActionListener listener;

    private final AddressFinder addressFinder;
    private FavoritesAddressRepository favoritesRepository;

    public FavoritesAdapter(Context ctx, List<SerializableFavorite> favorites) {
        super(ctx, R.layout.favorite_card);
        // The adapter works on the caller's list directly, so address updates and removals change
        // that list.
        this.favorites = favorites;
        // One finder is shared by all address lookups started from getView.
        this.addressFinder = new AddressFinder(ctx, new AddressFinderSettings(false));
        this.favoritesRepository = RepositoriesContainer.getInstance().getFavoritesAddressRepository();
    }

    /**
     * Runs when a lookup completes; results without an address entity change nothing.
     */
    private void onAddressFound(FavoriteCardView cardView, SerializableFavorite favorite, int itemIndex, AddressResult addressResult) {
        logger.debug("AddressFinder result: " + addressResult.toString());
        AddressEntity entity = addressResult.getAddressEntity();
        if (entity != null) {
            String address = entity.getDefaultAddress();
            cardView.setAddress(address);
            // Copies the favorite with only the found address changed, since the stored favorite
            // is not modified.
            SerializableFavorite newFavorite = new SerializableFavorite(
                    favorite.getId(),
                    favorite.getLatitude(),
                    favorite.getLongitude(),
                    address,
                    favorite.getType(),
                    favorite.getName(),
                    favorite.getFullAddress());

            // Writes the copy at the favorite's current position, if it is still in the list.
            int currentIndex = -1;
            for (int i = 0; i < favorites.size(); i++) {
                if (favorites.get(i) == favorite) {
                    currentIndex = i;
                    break;
                }
            }
            if (currentIndex >= 0) {
                favorites.set(currentIndex, newFavorite);
            }
            favoritesRepository.updateAddress(favorite, newFavorite);
        }
    }

    private void onDeleteClicked(SerializableFavorite favorite, View v) {
        listener.onDelete(favorite);
    }

    private void onEditClicked(SerializableFavorite favorite, View v){
        listener.onEdit(favorite);
    }

    /**
     * Creates the list on the first add when none was given, then refreshes the view.
     */
    @Override
    public void add(SerializableFavorite item) {
        if (favorites == null) {
            favorites = new ArrayList<>();
        }

        favorites.add(item);
        notifyDataSetChanged();
    }

    @Override
    public SerializableFavorite getItem(int position) {
        return favorites == null ? null : favorites.get(position);
    }

    @Override
    public int getCount() {
        return favorites == null ? 0 : favorites.size();
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // A new card is built on every call and convertView is ignored, so each call can start a
        // map load and an address lookup.
        final FavoriteCardView cardView = new FavoriteCardView(getContext());
        final SerializableFavorite fav = getItem(position);
        if (fav != null) {
            // The map image is loaded only when both coordinates are non-zero.
            if (fav.getLatitude() != 0 && fav.getLongitude() != 0) {
                cardView.loadMapImage(getContext(), fav.getLatitude(), fav.getLongitude());
            }

            cardView.setViewType(fav.getType());

            // State 0 shows an unnamed favorite as an empty slot; state 1 shows a named one.
            if (TextUtils.isEmpty(fav.getName())) {
                cardView.setState(0);
            } else {
                cardView.setState(1);
                cardView.setName(fav.getName());
                // Without a description the card shows a placeholder at once and fills in the
                // address when the lookup returns; lookup errors are only logged.
                if (TextUtils.isEmpty(fav.getDesc())) {
                    cardView.setAddress(getContext().getString(R.string.favorites_marker_location));
                    ViaLatLng latlng = fav.getLatLng();
                    addressFinder.findAddress(
                            new AddressRequest(latlng, AddressType.FAVORITE),
                            addressResult -> onAddressFound(cardView, fav, position, addressResult),
                            throwable -> logger.warning("AddressFinder Error", throwable));
                } else {
                    cardView.setAddress(fav.getDesc());
                }
            }
            // Tap handlers are attached only if the listener was set before this row was built.
            if (this.listener != null) {
                cardView.setOnDeleteClickListener(v -> onDeleteClicked(fav, v));
                cardView.setOnEditClickListener(v -> onEditClicked(fav, v));
            }
        }
        return cardView;
    }

    public void removeFavoritesByName(String name) {
        // Uses the list iterator so entries can be replaced or removed safely while iterating;
        // only an exact, non-null name match is affected.
        if (favorites != null && !favorites.isEmpty()) {
            ListIterator<SerializableFavorite> it = favorites.listIterator();
            while (it.hasNext()) {
                SerializableFavorite fav = it.next();
                if (fav.getName() != null && fav.getName().equals(name)) {
                    // Types 1 and 2 are replaced by an empty placeholder of the same type instead of being removed
                    if (fav.getType() == 1) {
                        it.set(new SerializableFavorite(1));
                    } else if (fav.getType() == 2) {
                        it.set(new SerializableFavorite(2));
                    } else {
                        it.remove();
                    }
                }
            }
        }
        // Refreshes even when nothing matched or the list is empty.
        notifyDataSetChanged();
    }

    public void setListener(FavoritesActionListener listener) {
        this.listener = listener;
    }

    public interface FavoritesActionListener {
        void onDelete(SerializableFavorite favorite);
        void onEdit(SerializableFavorite favorite);
    }
}
