package via.rider.features.map.models

import androidx.annotation.DrawableRes
import hinwech.neumunster.R

/**
 * Represents the type of places of the POIs. From this enum, we get its drawable.
 */
enum class PlaceType(@DrawableRes val resourceId: Int) {
  AUTONOMOUS_VEHICLE(R.drawable.av_car_plex_icon),
  BUSINESS_BUILDING(R.drawable.business_building_plex_icon),
  GENERAL(R.drawable.general_plex_icon),
  /**
   * OFFICE reuses the business building icon, so both types look the same on the map.
   */
  OFFICE(R.drawable.business_building_plex_icon),
  PARKING(R.drawable.parking_plex_icon),
  RESTAURANT(R.drawable.restaurant_plex_icon),
  SHOP(R.drawable.shop_plex_icon),
  METRO_STATION(R.drawable.metro_station_plex_icon),
  BUS_STATION(R.drawable.bus_station_plex_icon),
}
