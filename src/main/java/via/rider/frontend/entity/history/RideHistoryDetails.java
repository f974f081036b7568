/*
 * Describes one past ride as read from JSON. It mixes boxed and primitive fields, so some missing
 * values read as null and others as 0. Jackson fills every property but proposal_options_id
 * through the constructor, then sets that one directly on its field. The class exposes getters and
 * no setters.
 */
package via.rider.frontend.entity.history;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import java.util.List;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.support.SupportAction;

/**
 * Field detection lets Jackson set the private proposalOptionsId, which has neither a constructor
 * parameter nor a setter. Getters play no part in binding.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class RideHistoryDetails implements Serializable {
    /**
     * Boxed Long, so a missing ride_id reads as null.
     */
    @JsonProperty("ride_id")
    private Long rideId;
    /**
     * Primitive long, so by default a missing or null pickup_ts becomes 0 rather than null, and a
     * 0 here may mean no value was sent.
     */
    @JsonProperty("pickup_ts")
    private long pickupTs;
    @JsonProperty("driver_name")
    private String driverName;
    /**
     * Each address arrives as a list of strings rather than one line; the list is kept as passed,
     * not copied.
     */
    @JsonProperty("origin_address")
    private List<String> originAddress;
    @JsonProperty("destination_address")
    private List<String> destinationAddress;
    /**
     * Primitive int, so a missing passengers_count reads as 0, not null.
     */
    @JsonProperty("passengers_count")
    private int passengersCount;
    /**
     * The cost is kept as text as received; nothing here parses it into a number.
     */
    @JsonProperty("ride_cost_str")
    private String rideCostStr;
    @JsonProperty("ride_supplier")
    private RideSupplier rideSupplier;
    @JsonProperty("persona_type")
    private PersonaType personaType;
    @JsonProperty("live_support_component")
    private SupportAction liveSupportComponent;
    // Set by Jackson through the field; null for rides not booked through a proposal option.
    @JsonProperty("proposal_options_id")
    private String proposalOptionsId;

    /**
     * Takes ten of the eleven properties. An instance built in code keeps a null
     * proposalOptionsId, since no constructor argument or setter reaches it.
     */
    @JsonCreator
    public RideHistoryDetails(@JsonProperty("ride_id") Long rideId,
            @JsonProperty("pickup_ts") long pickupTs,
            @JsonProperty("driver_name") String driverName,
            @JsonProperty("origin_address") List<String> originAddress,
            @JsonProperty("destination_address") List<String> destinationAddress,
            @JsonProperty("passengers_count") int passengersCount,
            @JsonProperty("ride_cost_str") String rideCostStr,
            @JsonProperty("ride_supplier") RideSupplier rideSupplier,
            @JsonProperty("persona_type") PersonaType personaType,
            @JsonProperty("live_support_component") SupportAction liveSupportComponent) {
        this.rideId = rideId;
        this.pickupTs = pickupTs;
        this.driverName = driverName;
        this.originAddress = originAddress;
        this.destinationAddress = destinationAddress;
        this.passengersCount = passengersCount;
        this.rideCostStr = rideCostStr;
        this.rideSupplier = rideSupplier;
        this.personaType = personaType;
        this.liveSupportComponent = liveSupportComponent;
    }

    public Long getRideId() {
        return rideId;
    }

    public long getPickupTs() {
        return pickupTs;
    }

    public String getDriverName() {
        return driverName;
    }

    public List<String> getOriginAddress() {
        return originAddress;
    }

    public List<String> getDestinationAddress() {
        return destinationAddress;
    }

    public int getPassengersCount() {
        return passengersCount;
    }

    public String getRideCostStr() {
        return rideCostStr;
    }

    public RideSupplier getRideSupplier() {
        return rideSupplier;
    }

    public PersonaType getPersonaType() {
        return personaType;
    }

    public SupportAction getLiveSupportComponent() {
        return liveSupportComponent;
    }

    public String getProposalOptionsId() {
        return proposalOptionsId;
    }
}
