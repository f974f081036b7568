/*
 * Maps a category key to a pair of drawables, with a shared general icon for keys it does not
 * know. Lookup trims and lowercases the key, so " Home " finds home, while null and unknown keys
 * get the fallback.
 */
package com.pelvevan.design_system.icon

import androidx.annotation.DrawableRes
import hinwech.neumunster.R

/** The icons a place category key (sent by the backend) stands for: large/filled and small/outline. */
class IconEntry(@DrawableRes val drawable: Int, @DrawableRes private val small: Int) {
    /**
     * getLarge and selectedRes both give the large icon; getSmall and unselectedRes both give the
     * small one.
     */
    fun getLarge() = drawable
    fun getSmall() = small
    fun selectedRes() = drawable
    fun unselectedRes() = small
}

object IconRegistry {
    /**
     * Also stored under "general", so that key and any unknown key give the same entry.
     */
    private val fallback = IconEntry(R.drawable.general_plex_icon, R.drawable.ic_plex_defult_search_item_outline)
    /**
     * Several categories use one drawable for both sizes.
     */
    private val entries = mapOf(
        "home" to IconEntry(R.drawable.ic_pickup_fav_home, R.drawable.ic_plex_poi_home_outline),
        "work" to IconEntry(R.drawable.ic_pickup_fav_work, R.drawable.ic_plex_poi_work_outline),
        "bus_station" to IconEntry(R.drawable.bus_station_plex_icon, R.drawable.ic_bus_station_popup_icon),
        "metro_station" to IconEntry(R.drawable.metro_station_plex_icon, R.drawable.ic_metro_station_popup),
        "business_building" to IconEntry(R.drawable.business_building_plex_icon, R.drawable.business_building_plex_icon),
        "parking" to IconEntry(R.drawable.parking_plex_icon, R.drawable.parking_plex_icon),
        "restaurant" to IconEntry(R.drawable.restaurant_plex_icon, R.drawable.restaurant_plex_icon),
        "shop" to IconEntry(R.drawable.shop_plex_icon, R.drawable.shop_plex_icon),
        "general" to fallback
    )

    /** Unknown or missing keys fall back to the general place icon. */
    fun from(key: String?): IconEntry = entries[key?.trim()?.lowercase()] ?: fallback
    /**
     * forKey and iconFor are plain aliases of from.
     */
    fun forKey(key: String?) = from(key)
    fun iconFor(key: String?) = from(key)
}
