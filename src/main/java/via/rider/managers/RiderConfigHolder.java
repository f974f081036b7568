/*
 * Holds one process-wide copy of the latest rider configuration response, selected city id and
 * service polygons. Each is set by callers through a setter that returns the value just stored.
 */
package via.rider.managers;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import via.rider.ViaRiderApplication;
import via.rider.features.service_area.model.ServicePolygon;
import via.rider.frontend.response.GetRiderConfigurationResponse;

public final class RiderConfigHolder {

    private static String phoneNumberNoPrefix;
    private static RiderConfigHolder instance = null;
    private GetRiderConfigurationResponse riderConfiguration;
    /**
     * Evaluated once, when the instance is first created. Since isFeatureSupported always returns
     * true, this starts false, and reading it creates the BaseServerSettings instance if none
     * exists yet.
     */
    private boolean shouldFetchConfig = !BaseServerSettings.getInstance(ViaRiderApplication.getInstance2().getApplicationContext()).isFeatureSupported();
    private int selectedCityId;
    private Map<Integer, ServicePolygon> servicePolygons;


    private RiderConfigHolder() {
    }

    public static RiderConfigHolder getInstance() {
        if (instance == null) {
            instance = new RiderConfigHolder();
        }
        return instance;
    }

    public void setRiderConfiguration(GetRiderConfigurationResponse riderConfigurationResponse) {
        riderConfiguration = riderConfigurationResponse;
    }

    public int setSelectedCityId(int cityId) {
        selectedCityId = cityId;
        return selectedCityId;
    }

    /**
     * Exposed under the phone_number_no_prefix JSON name and backed by a static field shared
     * across instances.
     */
    @JsonProperty("phone_number_no_prefix")
    public String getRandomPhoneNumber() {
        return phoneNumberNoPrefix;
    }

    public Map<Integer, ServicePolygon> setServicePolygons(Map<Integer, ServicePolygon> servicePolygons) {
        this.servicePolygons = servicePolygons;
        return servicePolygons;
    }
}
