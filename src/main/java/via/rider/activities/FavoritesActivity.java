/*
 * Shows the rider's saved places as one list, with home first, work second and custom entries
 * after, and lets the rider add, edit or delete them. The list is rebuilt from
 * FavoritesAddressRepository in every onResume, so onCreate must fetch the repository before the
 * first resume. Add, edit and row taps all go through openFavoritePicker, which starts the picker
 * screen with request code 5. onActivityResult then patches the adapter with the returned
 * favorite. Deletes ask for confirmation and change the list only after the repository reports
 * success.
 */
package via.rider.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.graphics.Insets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import hinwech.neumunster.R;
import via.analytics.events.EventType;
import via.rider.activities.favorite.search.FavoritePickerActivity;
import via.rider.adapters.FavoritesAdapter;
import via.rider.analytics.legacy.LegacyAnalyticsEvent;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.SerializableFavorite;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.repository.repository.RepositoriesContainer;
import via.rider.util.DialogUtils;

public class FavoritesActivity extends ToolbarActivity implements FavoritesAdapter.FavoritesActionListener {
    private static final ViaLogger logger = ViaLogger.getLogger(FavoritesActivity.class);
    private ListView customFavoritesList;
    private View rootView;
    /**
     * Assigned by createAdapter; the result and delete callbacks build it on demand if it is still
     * null.
     */
    private FavoritesAdapter adapter;
    private FavoritesAddressRepository favoritesRepository;
    private View addFavoriteButton;

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.favorites_activity;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected String getToolbarTitleKey() {
        return "via.rider.repository.FAVORITES_TOOLBAR_TITLE";
    }

    /**
     * Order matters: index 0 is home and index 1 is work, so custom favorites start at position 2.
     * Home and work rows are added even without a saved name, and the click handler turns an empty
     * name into action 1.
     */
    private FavoritesAdapter createAdapter() {
        List<SerializableFavorite> items = new ArrayList<>();
        items.add(favoritesRepository.getHomeFavorite());
        items.add(favoritesRepository.getWorkFavorite());
        List<SerializableFavorite> customFavorites = favoritesRepository.getCustomFavorites(false);
        items.addAll(customFavorites);
        adapter = new FavoritesAdapter(this, items);
        adapter.setListener(this);
        return adapter;
    }

    @Override
    public void onDelete(SerializableFavorite favorite) {
        // Only the confirm button gets a listener, so cancel removes nothing; the message has the
        // favorite's name filled in.
        DialogUtils.showDialogWithButtons(this, String.format(getString(R.string.favorite_remove_confirmation_message), favorite.getName()),
                getString(R.string.confirm), (dialog, which) -> onRemoveFavoriteConfirmed(favorite, dialog, which),
                getString(R.string.cancel), null, false);
    }

    private void onRemoveFavoriteConfirmed(SerializableFavorite favorite, DialogInterface dialog, int which) {
        // The repository deletes by name, and the list changes only when it reports a removal, so
        // a failed delete leaves the row in place.
        boolean wasRemoved = favoritesRepository.deleteFavorite(favorite.getName());
        if (wasRemoved) {
            if (adapter == null) {
                adapter = createAdapter();
            }
            adapter.removeFavoritesByName(favorite.getName());
            logger.info("Remove favorite");
        }
    }

    @Override
    public void onEdit(SerializableFavorite favorite) {
        // An unnamed entry is sent with action 1, the same value the add button uses, and a named
        // one with action 0; the type passes through unchanged.
        openFavoritePicker(favorite.getType(), TextUtils.isEmpty(favorite.getName()) ? 1 : 0, favorite);
    }

    private void onAddFavoriteClicked(View view) {
        // Type 0 and action 1 with no favorite, so the picker starts from the rider's current
        // location.
        openFavoritePicker(0, 1, null);
    }

    private void onFavoriteItemClicked(final AdapterView adapterView, final View view, final int position, final long id) {
        SerializableFavorite serializableFavorite = adapter.getItem(position);
        // Only types 1 and 2 open the picker from a row tap; a tap on a row of any other type does
        // nothing here.
        switch (serializableFavorite.getType()) {
            case 1:
                openFavoritePicker(1, TextUtils.isEmpty(serializableFavorite.getName()) ? 1 : 0, serializableFavorite);
                break;
            case 2:
                openFavoritePicker(2, TextUtils.isEmpty(serializableFavorite.getName()) ? 1 : 0, serializableFavorite);
                break;
        }
    }

    private void openFavoritePicker(int favoriteType, int favoriteAction, SerializableFavorite favorite) {
        Intent intent = new Intent(this, FavoritePickerActivity.class);
        intent.putExtra("extra.favorite.action", favoriteAction);
        intent.putExtra("extra.favorite.address.type", favoriteType);
        if (favorite != null) {
            intent.putExtra("extra.favorite", favorite);
            // A coordinate of exactly 0.0 counts as unset, and each one falls back to the current
            // location separately. A favorite at latitude 0.0 and longitude 10.5 sends the current
            // latitude with 10.5.
            double currentLat = favorite.getLatitude() == 0.0 ? RiderActivity.getCurrentLocation().getLat() : favorite.getLatitude();
            double currentLng = favorite.getLongitude() == 0.0 ? RiderActivity.getCurrentLocation().getLng() : favorite.getLongitude();
            intent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT", currentLat);
            intent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG", currentLng);
        } else {
            intent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT", RiderActivity.getCurrentLocation().getLat());
            intent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG", RiderActivity.getCurrentLocation().getLng());
        }
        // Request code 5 is the one onActivityResult checks for.
        startActivityForResultWithAnimation(intent, 5, R.anim.start_activity_slide_up, R.anim.activity_hold);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 5) {
            // The adapter is otherwise built only in onResume, so create it here if none exists
            // yet.
            if (adapter == null) {
                adapter = createAdapter();
            }
            if (resultCode == RESULT_OK) {
                SerializableFavorite favorite = (SerializableFavorite) data.getSerializableExtra("result.favorite.extra");
                SerializableFavorite originalFavorite = (SerializableFavorite) data.getSerializableExtra("result.original.favorite.extra");
                // A non-null original means an existing favorite was edited: the new version is
                // appended and entries carrying the original name are removed. Without it the
                // favorite is new, so an add event is logged before appending.
                if (originalFavorite != null) {
                    adapter.add(favorite);
                    adapter.removeFavoritesByName(originalFavorite.getName());
                } else {
                    HashMap<String, String> analyticsDataMap = new HashMap<>();
                    analyticsDataMap.put("favorite_option", "Favorite menu");
                    String type;
                    // Type 1 is reported as Work, type 2 as Home, and any other type as Other.
                    switch (favorite.getType()) {
                        case 1:
                            type = "Work";
                            break;
                        case 2:
                            type = "Home";
                            break;
                        default:
                            type = "Other";
                            break;
                    }
                    analyticsDataMap.put("favorite_type", type);
                    analyticsLogger.logEvent(new LegacyAnalyticsEvent("addfavorite", EventType.Other, analyticsDataMap));
                    adapter.add(favorite);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation here is a plain finish, so ToolbarActivity's home handling, which flags a
        // data sync and sets homePressed, does not run for this screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar is found by ToolbarActivity's onCreate, so super.onCreate must run first;
        // without a toolbar there is no add button.
        if (toolbar != null) {
            addFavoriteButton = toolbar.findViewById(R.id.toolbar_add_favorite);
            addFavoriteButton.setOnClickListener(this::onAddFavoriteClicked);
        }
        rootView = findViewById(R.id.activityRootView);
        customFavoritesList = findViewById(R.id.custom_favorites_list);
        // Must be set before onResume, whose createAdapter reads from it.
        favoritesRepository = RepositoriesContainer.getInstance().getFavoritesAddressRepository();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on each resume picks up repository changes and replaces any adapter that the
        // result callback patched before this resume.
        adapter = createAdapter();
        customFavoritesList.setAdapter(adapter);
        customFavoritesList.setOnItemClickListener(this::onFavoriteItemClicked);
    }

    @Override
    public void applyWindowInsets(Insets insets) {
        // The top inset goes to the toolbar and the bottom inset to the root view; the sides stay
        // at zero.
        toolbar.setPadding(0, insets.top, 0, 0);
        rootView.setPadding(0, 0, 0, insets.bottom);
    }
}
