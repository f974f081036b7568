package via.rider.features.city;

import androidx.annotation.Nullable;

import kotlinx.coroutines.flow.StateFlow;
import via.rider.frontend.entity.location.CityInfo;

/** Holds the rider's current city, kept across launches. */
public interface CityManager extends CityRepository {
    @Nullable
    CityInfo getCity();

    /** Stores the city; null forgets it. */
    void setCity(@Nullable CityInfo city);

    StateFlow<CityInfo> getCityInfoFlow();

    /** When the city was last stored (epoch millis), or Long.MIN_VALUE if never. */
    long lastRefreshTime();

    @Nullable
    @Override
    default CityInfo getCityInfo() {
        return getCity();
    }

    default void saveCity(@Nullable CityInfo city) {
        setCity(city);
    }

    @Nullable
    default CityInfo getCurrentCity() {
        return getCity();
    }

    @Nullable
    default CityInfo getCurrentCityInfo() {
        return getCity();
    }

    @Nullable
    default CityInfo currentCity() {
        return getCity();
    }

    default long getCurrentCityId() {
        return getCityId();
    }

    default long currentCityId() {
        return getCityId();
    }

    /** A city is stored. */
    default boolean isValid() {
        return getCity() != null;
    }
}
