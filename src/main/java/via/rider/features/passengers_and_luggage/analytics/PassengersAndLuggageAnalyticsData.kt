package via.rider.features.passengers_and_luggage.analytics

/**
 * Analytics data class holding passenger, luggage, and plus-one type information.
 *
 * @property initialPassengersCount Initial count of passengers
 * @property newPassengersCount New count of passengers
 * @property initialLuggageCount Initial count of luggage items
 * @property newLuggageCount New count of luggage items
 * @property initialPlusOneTypesSerialized Initial serialized passenger types
 * @property newPlusOneTypesSerialized New serialized passenger types
 */
data class PassengersAndLuggageAnalyticsData(
    val initialPassengersCount: String,
    val newPassengersCount: String,
    val initialLuggageCount: String,
    val newLuggageCount: String,
    val initialPlusOneTypesSerialized: String,
    val newPlusOneTypesSerialized: String
)
