/*
 * Declares one method, injectFavoritePickerActivity, that takes a FavoritePickerActivity.
 */
package via.rider.activities.favorite.search;

public interface FavoritePickerBaseActivity_GeneratedInjector {
    void injectFavoritePickerActivity(FavoritePickerActivity activity);
}
