/*
 * Routes each result of a city configuration load into the RiderActivity the callback was built
 * with. Share configurations and feature toggles are saved into the activity's repositories. Rider
 * configuration and its error go to the activity's own handlers, and the loaded account is posted
 * on the application event bus. Service areas are acted on only for a MapActivity. Because the
 * callback reads the activity's injected repositories, the activity must be injected before any
 * load reports back.
 */
package via.rider.activities;

import via.rider.ViaRiderApplication;
import via.rider.features.service_area.model.ServiceArea;
import via.rider.features.service_area.module.ServiceAreaModule;
import via.rider.features.service_area.module.ServiceAreaUseCaseProvider;
import via.rider.frontend.response.FeatureTogglesResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.GetRiderConfigurationResponse;
import via.rider.frontend.response.GetShareConfigurationsResponse;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.util.CitySynchronizer;

class BaseRiderActivityCallback implements CitySynchronizer.CityConfigurationListener {
    final RiderActivity activity;

    BaseRiderActivityCallback(RiderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShareConfigurationsLoaded(GetShareConfigurationsResponse response) {
        this.activity.shareConfigRepository.save(response);
    }

    @Override
    public void onRiderConfigurationLoaded(GetRiderConfigurationResponse response) {
        this.activity.handleRiderConfiguration(response);
    }

    @Override
    public void onAccountLoaded(GetAccountResponse response) {
        ViaRiderApplication.getInstance().getEventBus().post(response);
    }

    @Override
    public void onServiceAreasLoaded(ServiceAreaResponse response) {
        RiderActivity riderActivity = this.activity;
        // Any other activity drops service areas. For a MapActivity the one resolved area goes to
        // the screen first and is then published to the shared live data. LiveData.setValue
        // requires the main thread, so this callback must arrive there.
        if (riderActivity instanceof MapActivity) {
            ServiceArea serviceArea = ServiceAreaUseCaseProvider.getInstance().invoke(response);
            ((MapActivity) riderActivity).onServiceAreaSelected(serviceArea);
            ServiceAreaModule.getInstance().getServiceAreaLiveData().setValue(serviceArea);
        }
    }

    @Override
    public void onFeatureTogglesLoaded(FeatureTogglesResponse response) {
        this.activity.localFeatureToggleRepository.save(response);
    }

    @Override
    public void onRiderConfigurationError(APIError error) {
        this.activity.handleError(error);
    }
}
