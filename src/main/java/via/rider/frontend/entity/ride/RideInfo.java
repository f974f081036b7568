/*
 * Carries one ride's data as read from JSON: rider and driver ids, passenger count, origin and
 * destination, pickup and dropoff stops, van and driver details, driver state, time stamps, cost
 * texts, leg previews, and button and tipping settings. Jackson builds it through the 28-parameter
 * constructor, then fills original_price, subservice and duration straight into their fields,
 * because those three are not constructor parameters. Output comes from fields only. Only
 * timeDisplayType and duration have setters; every other value stays as parsed. RideProposal and
 * RideDetails both nest it under ride_info.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import java.util.List;
import via.rider.frontend.entity.driver.DriverInfo;
import via.rider.frontend.entity.location.UserVisibleLocation;
import via.rider.frontend.entity.ride.recurring.LegPreview;
import via.rider.frontend.entity.van.VanInfo;

/**
 * With getter detection off, methods such as isShowTipping() and getRideCost() never add or rename
 * JSON properties; only the annotated fields set the output keys.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class RideInfo implements Serializable {
    @JsonProperty("rider_id")
    private Long riderId;
    @JsonProperty("driver_id")
    private Long driverId;
    /**
     * A boxed Integer, so a missing passengers key gives null, not 0, and unboxing it without a
     * check throws.
     */
    @JsonProperty("passengers")
    private Integer passengers;
    @JsonProperty("origin")
    private UserVisibleLocation origin;
    @JsonProperty("destination")
    private UserVisibleLocation destination;
    /**
     * Pickup and dropoff are RideStop values read from their own keys, apart from origin and
     * destination, which are UserVisibleLocation values; no code here links the two pairs.
     */
    @JsonProperty("pickup")
    private RideStop pickup;
    @JsonProperty("dropoff")
    private RideStop dropoff;
    @JsonProperty("pickup_short_description")
    private String pickupShortDescription;
    @JsonProperty("van_info")
    private VanInfo vanInfo;
    @JsonProperty("driver_info")
    private DriverInfo driverInfo;
    /**
     * Its driverStateType is a raw string; DriverStateType.reassigning is a string constant of the
     * same kind.
     */
    @JsonProperty("driver_state")
    private DriverState driverState;
    /**
     * A boxed Integer that is null, not zero, when the key is absent.
     */
    @JsonProperty("seconds_to_no_show")
    private Integer secondsToNoShow;
    /**
     * The pickup and dropoff time stamps are stored as sent, with no unit conversion and no
     * ordering check, so a pickup_start_ts later than pickup_end_ts is kept as it arrives.
     */
    @JsonProperty("pickup_start_ts")
    private Long pickupStartTs;
    @JsonProperty("pickup_end_ts")
    private Long pickupEndTs;
    @JsonProperty("dropoff_end_ts")
    private Long dropoffEndTs;
    @JsonProperty("duration_sec")
    private Long durationSec;
    /**
     * rideCost is a number and rideCostAsString is a display text; each comes from its own key,
     * and neither is derived from the other here, so the two can disagree.
     */
    @JsonProperty("ride_cost")
    private Integer rideCost;
    @JsonProperty("ride_cost_as_string")
    private String rideCostAsString;
    /**
     * The display text of the pre-discount price; its numeric partner originalPrice is filled by
     * field injection, not by the constructor.
     */
    @JsonProperty("original_price_as_string")
    private String originalPriceAsString;
    /** The price before discounts, in minor units (cents); null when the ride has no discount. */
    @JsonProperty("original_price")
    private Integer originalPrice;
    @JsonProperty("price_details")
    private PriceDetails priceDetails;
    @JsonProperty("toll_road_text")
    private String tollRoadText;
    /**
     * Kept as the parsed list instance: null when the key is absent, and empty when the JSON holds
     * an empty array.
     */
    @JsonProperty("legs_preview")
    private List<LegPreview> legsPreview;
    /**
     * Can be replaced after parsing through setTimeDisplayType, and a later serialization writes
     * the replaced value.
     */
    @JsonProperty("time_display_type")
    private TimeDisplayType timeDisplayType;
    @JsonProperty("cancel_ride_button_text")
    private String cancelRideButtonText;
    @JsonProperty("board_ride_button_text")
    private String boardRideButtonText;
    /**
     * A boxed Boolean; isShowTipping() returns it unchanged, so a condition on it throws when the
     * key was absent.
     */
    @JsonProperty("show_tipping")
    private Boolean isShowTipping;
    /**
     * The template and its arguments arrive as separate keys, and this class never combines them.
     */
    @JsonProperty("frequency_template")
    private String frequencyTemplate;
    @JsonProperty("frequency_args")
    private List<String> frequencyArgs;
    // Set by Jackson through the field after construction; null when the ride has no subservice.
    @JsonProperty("subservice")
    private String subservice;
    // A display text for the trip's length; prescheduled proposals carry their pricing message here.
    @JsonProperty("duration")
    private String duration;

    /**
     * Jackson passes each argument by the key named on its parameter, so argument order does not
     * matter for parsing. Java callers, though, pass 28 positional values, and neighbours of the
     * same type, such as pickupStartTs and pickupEndTs or the many String texts, can be swapped
     * without a compile error.
     */
    @JsonCreator
    public RideInfo(@JsonProperty("rider_id") Long riderId,
            @JsonProperty("driver_id") Long driverId,
            @JsonProperty("passengers") Integer passengers,
            @JsonProperty("origin") UserVisibleLocation origin,
            @JsonProperty("destination") UserVisibleLocation destination,
            @JsonProperty("pickup") RideStop pickup,
            @JsonProperty("dropoff") RideStop dropoff,
            @JsonProperty("pickup_short_description") String pickupShortDescription,
            @JsonProperty("van_info") VanInfo vanInfo,
            @JsonProperty("driver_info") DriverInfo driverInfo,
            @JsonProperty("driver_state") DriverState driverState,
            @JsonProperty("seconds_to_no_show") Integer secondsToNoShow,
            @JsonProperty("pickup_start_ts") Long pickupStartTs,
            @JsonProperty("pickup_end_ts") Long pickupEndTs,
            @JsonProperty("dropoff_end_ts") Long dropoffEndTs,
            @JsonProperty("duration_sec") Long durationSec,
            @JsonProperty("ride_cost") Integer rideCost,
            @JsonProperty("ride_cost_as_string") String rideCostAsString,
            @JsonProperty("original_price_as_string") String originalPriceAsString,
            @JsonProperty("price_details") PriceDetails priceDetails,
            @JsonProperty("toll_road_text") String tollRoadText,
            @JsonProperty("legs_preview") List<LegPreview> legsPreview,
            @JsonProperty("time_display_type") TimeDisplayType timeDisplayType,
            @JsonProperty("cancel_ride_button_text") String cancelRideButtonText,
            @JsonProperty("board_ride_button_text") String boardRideButtonText,
            @JsonProperty("show_tipping") Boolean isShowTipping,
            @JsonProperty("frequency_template") String frequencyTemplate,
            @JsonProperty("frequency_args") List<String> frequencyArgs) {
        this.riderId = riderId;
        this.driverId = driverId;
        this.passengers = passengers;
        this.origin = origin;
        this.destination = destination;
        this.pickup = pickup;
        this.dropoff = dropoff;
        this.pickupShortDescription = pickupShortDescription;
        this.vanInfo = vanInfo;
        this.driverInfo = driverInfo;
        this.driverState = driverState;
        this.secondsToNoShow = secondsToNoShow;
        this.pickupStartTs = pickupStartTs;
        this.pickupEndTs = pickupEndTs;
        this.dropoffEndTs = dropoffEndTs;
        this.durationSec = durationSec;
        this.rideCost = rideCost;
        this.rideCostAsString = rideCostAsString;
        this.originalPriceAsString = originalPriceAsString;
        this.priceDetails = priceDetails;
        this.tollRoadText = tollRoadText;
        this.legsPreview = legsPreview;
        this.timeDisplayType = timeDisplayType;
        this.cancelRideButtonText = cancelRideButtonText;
        this.boardRideButtonText = boardRideButtonText;
        this.isShowTipping = isShowTipping;
        this.frequencyTemplate = frequencyTemplate;
        this.frequencyArgs = frequencyArgs;
    }

    public Long getRiderId() {
        return riderId;
    }

    public Long getDriverId() {
        return driverId;
    }

    public Integer getPassengers() {
        return passengers;
    }

    public UserVisibleLocation getOrigin() {
        return origin;
    }

    public UserVisibleLocation getDestination() {
        return destination;
    }

    public RideStop getPickup() {
        return pickup;
    }

    public RideStop getDropoff() {
        return dropoff;
    }

    public String getPickupShortDescription() {
        return pickupShortDescription;
    }

    public VanInfo getVanInfo() {
        return vanInfo;
    }

    public DriverInfo getDriverInfo() {
        return driverInfo;
    }

    public DriverState getDriverState() {
        return driverState;
    }

    public Integer getSecondsToNoShow() {
        return secondsToNoShow;
    }

    public Long getPickupStartTs() {
        return pickupStartTs;
    }

    public Long getPickupEndTs() {
        return pickupEndTs;
    }

    public Long getDropoffEndTs() {
        return dropoffEndTs;
    }

    public Long getDurationSec() {
        return durationSec;
    }

    public Integer getRideCost() {
        return rideCost;
    }

    public String getRideCostAsString() {
        return rideCostAsString;
    }

    public String getOriginalPriceAsString() {
        return originalPriceAsString;
    }

    /**
     * Returns what Jackson injected into the field; an instance built directly through the
     * constructor has null here, because there is no setter.
     */
    public Integer getOriginalPrice() {
        return originalPrice;
    }

    public PriceDetails getPriceDetails() {
        return priceDetails;
    }

    public String getTollRoadText() {
        return tollRoadText;
    }

    public List<LegPreview> getLegsPreview() {
        return legsPreview;
    }

    public TimeDisplayType getTimeDisplayType() {
        return timeDisplayType;
    }

    /**
     * Overwrites the parsed value in place; any holder sharing this instance, such as a
     * RideProposal, sees the change.
     */
    public void setTimeDisplayType(TimeDisplayType timeDisplayType) {
        this.timeDisplayType = timeDisplayType;
    }

    public String getDuration() {
        return duration;
    }

    /**
     * Besides Jackson's field injection, this is the only way to fill duration; it is null until
     * one of them does.
     */
    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getCancelRideButtonText() {
        return cancelRideButtonText;
    }

    public String getBoardRideButtonText() {
        return boardRideButtonText;
    }

    public Boolean isShowTipping() {
        return isShowTipping;
    }

    public String getFrequencyTemplate() {
        return frequencyTemplate;
    }

    /**
     * Returns the held list itself, so changes made through it alter this object.
     */
    public List<String> getFrequencyArgs() {
        return frequencyArgs;
    }

    /**
     * Code that builds a RideInfo by hand cannot set this value, so it stays null on such
     * instances.
     */
    public String getSubservice() {
        return subservice;
    }
}
