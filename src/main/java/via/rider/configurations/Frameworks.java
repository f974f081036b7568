package via.rider.configurations;

import com.fasterxml.jackson.annotation.JsonProperty;

/** Third-party frameworks a white-label build turns on. */
public enum Frameworks {
    @JsonProperty("appsflyer") APPSFLYER,
    @JsonProperty("lokalise") LOKALISE,
    @JsonProperty("radar") RADAR
}
