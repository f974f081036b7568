package via.rider.activities.favorite.search;

/**
 * Declares nothing itself; it inherits injectFavoritePickerActivity from
 * FavoritePickerBaseActivity_GeneratedInjector.
 */
public interface FavoriteSearchInjector extends FavoritePickerBaseActivity_GeneratedInjector {
}
