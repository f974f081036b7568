/*
 * Request body for prescheduled timeslots. It adds origin, destination and timeslot method to the
 * whos-asking fields and sets the supported features to CUSTOM_DAILY. It overrides getSubServices
 * so the sub-service list is the one fixed at construction, not one resolved when the body is
 * serialized. The shorter constructor takes that list from the sub-service use case at once; the
 * Jackson creator receives it as an argument.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;

import via.rider.features.subservices.module.SubServiceProvider;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientDetails;
import via.rider.frontend.entity.location.ViaLatLng;

public class GetPrescheduledTimeslotsReq extends WhosAskingReq {
    /**
     * Origin is left out when null; destination has no NON_NULL rule, so that annotation does not
     * drop it when it is null.
     */
    @SuppressWarnings("FieldCanBeLocal")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("origin_geopoint")
    private ViaLatLng mOrigin;

    @SuppressWarnings("FieldCanBeLocal")
    @JsonProperty("destination_geopoint")
    private ViaLatLng mDestination;

    /**
     * Left out of the JSON when null.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("timeslot_method")
    private String mTimeslotMethod;

    /**
     * A snapshot of sub-services taken at construction; later changes to the use case result don't
     * reach this request.
     */
    private List<String> mSubService;

    @JsonCreator
    public GetPrescheduledTimeslotsReq(@JsonProperty("whos_asking") WhoAmI whoAmI,
                                       @JsonProperty("city_id") Long cityId,
                                       @JsonProperty("client_details") ClientDetails clientDetails,
                                       @JsonProperty("origin_geopoint") ViaLatLng origin,
                                       @JsonProperty("destination_geopoint") ViaLatLng dest,
                                       @JsonProperty("timeslot_method") String timeslotMethod,
                                       List<String> subService
    ) {
        super(whoAmI, cityId, clientDetails);
        mOrigin = origin;
        mDestination = dest;
        mTimeslotMethod = timeslotMethod;
        mSubService = subService;
        // Both constructors end here, so every instance sends the single-item, immutable
        // supported-features list CUSTOM_DAILY, whatever the arguments.
        setSupportedFeatures(Collections.singletonList("CUSTOM_DAILY"));
    }

    @JsonProperty("destination_geopoint")
    public ViaLatLng getDestination() {
        return mDestination;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("origin_geopoint")
    public ViaLatLng getOrigin() {
        return mOrigin;
    }

    /**
     * Replaces the base class lookup at serialization time with the stored snapshot, which may be
     * null if the creator was given null.
     */
    @Override
    public List<String> getSubServices() {
        return mSubService;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("timeslot_method")
    public String getTimeslotMethod() {
        return mTimeslotMethod;
    }

    /**
     * Convenience constructor that fills the sub-service list by calling the use case immediately,
     * then delegates to the full constructor.
     */
    public GetPrescheduledTimeslotsReq(WhoAmI whoAmI,
                                       Long cityId,
                                       ClientDetails clientDetails,
                                       ViaLatLng origin,
                                       ViaLatLng dest,
                                       String timeslotMethod) {
        this(whoAmI, cityId, clientDetails, origin, dest, timeslotMethod, SubServiceProvider.get().getSubServiceUseCase().invoke());
    }
}
