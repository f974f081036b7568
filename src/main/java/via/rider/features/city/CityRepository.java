package via.rider.features.city;

import androidx.annotation.Nullable;

import via.rider.frontend.entity.location.CityInfo;

/** The rider's current city. */
public interface CityRepository {
    @Nullable
    CityInfo getCityInfo();

    /** The current city's id, or Long.MIN_VALUE while no city is known. */
    default long getCityId() {
        CityInfo city = getCityInfo();
        return city != null ? city.getCityId() : Long.MIN_VALUE;
    }
}
