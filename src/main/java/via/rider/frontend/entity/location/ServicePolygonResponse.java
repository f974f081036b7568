/*
 * Describes one service polygon from the server: id, city, label, outline points, ride supplier,
 * flags for manual whitelist selection, walking map, airport and overlay, a style name and
 * sub-services. Jackson creates it through the annotated constructor. On output, Jackson writes
 * the same private fields, because getters are hidden from auto-detection and add no properties.
 * Object fields and lists are null when their keys are absent, and nothing is defaulted to empty.
 */
package via.rider.frontend.entity.location;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import java.util.List;
import via.rider.frontend.entity.ride.RideSupplier;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class ServicePolygonResponse implements Serializable {
    /**
     * As a primitive int, a missing id is read as 0. city_id is a Long and stays null when absent.
     */
    @JsonProperty("id")
    private int id;
    @JsonProperty("city_id")
    private Long cityId;
    @JsonProperty("label")
    private String label;
    /**
     * Outline points in the order the JSON lists them. The list is null when polygon is absent.
     */
    @JsonProperty("polygon")
    private List<ViaLatLng> latLngList;
    @JsonProperty("ride_supplier")
    private RideSupplier rideSupplier;
    /**
     * This boolean and the ones below come in as false when their keys are missing.
     */
    @JsonProperty("manual_whitelist_selection")
    private boolean manualWhitelistSelection;
    @JsonProperty("show_walking_map")
    private boolean walkingMap;
    @JsonProperty("is_airport")
    private boolean airport;
    @JsonProperty("is_overlay")
    private boolean overlay;
    @JsonProperty("style")
    private String style;
    @JsonProperty("sub_services")
    private List<String> subServices;

    @JsonCreator
    public ServicePolygonResponse(@JsonProperty("id") int id,
            @JsonProperty("city_id") Long cityId,
            @JsonProperty("label") String label,
            @JsonProperty("polygon") List<ViaLatLng> latLngList,
            @JsonProperty("ride_supplier") RideSupplier rideSupplier,
            @JsonProperty("manual_whitelist_selection") boolean manualWhitelistSelection,
            @JsonProperty("show_walking_map") boolean walkingMap,
            @JsonProperty("is_airport") boolean airport,
            @JsonProperty("is_overlay") boolean overlay,
            @JsonProperty("style") String style,
            @JsonProperty("sub_services") List<String> subServices) {
        this.id = id;
        this.cityId = cityId;
        this.label = label;
        this.latLngList = latLngList;
        this.rideSupplier = rideSupplier;
        this.manualWhitelistSelection = manualWhitelistSelection;
        this.walkingMap = walkingMap;
        this.airport = airport;
        this.overlay = overlay;
        this.style = style;
        this.subServices = subServices;
    }

    public int getId() {
        return id;
    }

    public Long getCityId() {
        return cityId;
    }

    public String getLabel() {
        return label;
    }

    public List<ViaLatLng> getLatLngList() {
        return latLngList;
    }

    public RideSupplier getRideSupplier() {
        return rideSupplier;
    }

    public boolean isManualWhitelistSelection() {
        return manualWhitelistSelection;
    }

    public boolean isWalkingMap() {
        return walkingMap;
    }

    public boolean isAirport() {
        return airport;
    }

    public boolean isOverlay() {
        return overlay;
    }

    public String getStyle() {
        return style;
    }

    public List<String> getSubServices() {
        return subServices;
    }

    /**
     * Returns the same show_walking_map value as isWalkingMap, under a name that follows the JSON
     * key.
     */
    public boolean showWalkingMap() {
        return walkingMap;
    }
}
