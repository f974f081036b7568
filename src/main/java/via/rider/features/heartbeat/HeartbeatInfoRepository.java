package via.rider.features.heartbeat;

import androidx.annotation.NonNull;

import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.StateFlow;
import via.rider.features.heartbeat.model.HeartbeatInfo;
import via.rider.frontend.entity.ride.RideStatus;

/**
 * The rider's current heartbeat: the latest state of the ride or proposal the server reports. Starts as
 * {@link HeartbeatInfo#EMPTY}.
 */
public interface HeartbeatInfoRepository {
    @NonNull
    HeartbeatInfo getHeartbeatInfo();

    @NonNull
    StateFlow<HeartbeatInfo> getHeartbeatInfoFlow();

    /** Failures of heartbeat requests, for screens that show the connection state. */
    @NonNull
    Flow<Throwable> getHeartbeatFailureFlow();

    void onHeartbeatFailure(@NonNull Throwable error);

    void updateHeartbeatInfo(@NonNull Function1<? super HeartbeatInfo, HeartbeatInfo> update);

    /** Back to the empty heartbeat, e.g. on logout. */
    void clear();

    default boolean hasStatus(RideStatus status) {
        return getHeartbeatInfo().getRideStatus() == status;
    }

    default boolean hasRideStatus(RideStatus... statuses) {
        RideStatus rideStatus = getHeartbeatInfo().getRideStatus();
        for (RideStatus status : statuses) {
            if (status == rideStatus) {
                return true;
            }
        }
        return false;
    }
}
