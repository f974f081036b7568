package via.rider.repository;

import android.content.Context;

import androidx.annotation.Nullable;

import via.rider.frontend.response.PostRideDataResponse;
import via.rider.infra.repository.BaseRepository;
import via.rider.infra.utils.Optional;

/**
 * The rider's current ride id, and the post-ride data (feedback and tipping options) kept for a
 * finished ride until its feedback is handled.
 */
public class RideRepository extends BaseRepository {
    private static final String PREFS_NAME = "via.rider.repository.RIDE";
    private static final String KEY_RIDE_ID = "via.rider.repository.RIDE_ID";
    private static final String KEY_POST_RIDE_DATA = "via.rider.repository.POST_RIDE_DATA_";

    public RideRepository(Context context) {
        super(context, PREFS_NAME);
    }

    public Optional<Long> getRideId() {
        return contains(KEY_RIDE_ID) ? Optional.of(getLong(KEY_RIDE_ID, 0L)) : Optional.empty();
    }

    public void setRideId(@Nullable Long rideId) {
        if (rideId == null) {
            remove(KEY_RIDE_ID);
        } else {
            setLong(KEY_RIDE_ID, rideId);
        }
    }

    @Nullable
    public PostRideDataResponse getPostRideData(long rideId) {
        return getObject(KEY_POST_RIDE_DATA + rideId, PostRideDataResponse.class);
    }

    public void savePostRideData(long rideId, @Nullable PostRideDataResponse data) {
        saveObject(KEY_POST_RIDE_DATA + rideId, data);
    }

    /** Forgets the post-ride data of that ride, if any is kept. */
    public void dropIfExist(long rideId) {
        if (contains(KEY_POST_RIDE_DATA + rideId)) {
            remove(KEY_POST_RIDE_DATA + rideId);
        }
    }
}
