package via.rider.features.home_search_screen.exception

/** The geocoder answered without an OK status, so no current-location suggestion can be built. */
class GoogleGeocodeResponseMapperException : Exception()
