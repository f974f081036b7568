/*
 * Serves as the root of the feedback screen data: it nests a RideSupplier, a FeedbackInfo for the
 * texts and a list of FeedbackStarsDetails, and Jackson builds each nested object through its own
 * constructor. The list is stored and returned as parsed, with no copy and no size check, and it
 * is null when the key is missing. A caller that picks an entry by star rating therefore needs to
 * check for null and for the list's size first; with three entries, a five-star lookup at index 4
 * would throw.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import java.util.List;

/**
 * What the post-ride feedback screen shows: its texts, the supplier the ride was with, and per
 * star rating (index 0 for one star) the labels and free-text prompts.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class FeedbackParams implements Serializable {
    @JsonProperty("ride_supplier")
    private RideSupplier rideSupplier;
    @JsonProperty("feedback_info")
    private FeedbackInfo feedbackInfo;
    @JsonProperty("feedback_stars_details")
    private List<FeedbackStarsDetails> feedbackStarsDetailsList;

    @JsonCreator
    public FeedbackParams(@JsonProperty("ride_supplier") RideSupplier rideSupplier,
            @JsonProperty("feedback_info") FeedbackInfo feedbackInfo,
            @JsonProperty("feedback_stars_details") List<FeedbackStarsDetails> feedbackStarsDetailsList) {
        this.rideSupplier = rideSupplier;
        this.feedbackInfo = feedbackInfo;
        this.feedbackStarsDetailsList = feedbackStarsDetailsList;
    }

    public RideSupplier getRideSupplier() {
        return rideSupplier;
    }

    public FeedbackInfo getFeedbackInfo() {
        return feedbackInfo;
    }

    public List<FeedbackStarsDetails> getFeedbackStarsDetailsList() {
        return feedbackStarsDetailsList;
    }
}
