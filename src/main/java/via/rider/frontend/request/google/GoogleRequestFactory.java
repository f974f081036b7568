/*
 * Builds a request for a Google-backed lookup, choosing at call time between a direct request and
 * one routed through a proxy. The local feature toggle decides the route on each createRequest
 * call. Subclasses supply the two concrete requests. The proxy path is given the rider's
 * credentials, the current city id and the client details, which this class gathers.
 */
package via.rider.frontend.request.google;

import via.rider.ViaRiderApplication;
import via.rider.features.authentication.jwt.domain.JwtEntryPoint;
import via.rider.features.city.CityManagerProvider;
import via.rider.features.splash.usecase.entry_points.FeatureToggleEntryPoint;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientDetails;
import via.rider.frontend.request.RiderBaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.frontend.response.BaseResponse;
import via.rider.repository.LocalFeatureToggleRepository;
import via.rider.repository.repository.RepositoriesContainer;
import via.rider.util.ClientUtil;

/**
 * DirectRequest and ProxyRequest are both returned as RiderBaseRequest, so the language requires
 * ProxyRequestBase to be assignable to RiderBaseRequest.
 */
public abstract class GoogleRequestFactory<DirectRequest extends RiderBaseRequest,
        ProxyRequest extends ProxyRequestBase,
        ResponseType extends BaseResponse> {

    public RiderBaseRequest createRequest(ResponseListener<ResponseType> responseListener,
                                          ErrorListener errorListener) {
        LocalFeatureToggleRepository featureToggleRepository =
                FeatureToggleEntryPoint.get().getLocalFeatureToggleRepository();
        if (featureToggleRepository.isGoogleProxyEnabled()) {
            // Credentials are looked up only when JWT is disabled; with JWT on, the proxy request
            // gets null. A missing stored account also yields null.
            ViaRiderApplication application = ViaRiderApplication.getInstance2();
            WhoAmI credentials = !JwtEntryPoint
                    .get()
                    .isJwtEnabled() ? RepositoriesContainer
                    .getInstance()
                    .getAccountRepository()
                    .getCredentials()
                    .orElse(null) : null;
            return getProxyRequest(
                    credentials,
                    CityManagerProvider
                            .get()
                            .getCityId(),
                    new ClientUtil(application).getClientDetails(),
                    responseListener, errorListener);
        } else {
            // The direct path gets only the listeners; any extra data must already be held by the
            // subclass.
            return getDirectRequest(responseListener, errorListener);
        }
    }

    protected abstract DirectRequest getDirectRequest(ResponseListener<ResponseType> responseListener,
                                                      ErrorListener errorListener);

    protected abstract ProxyRequest getProxyRequest(WhoAmI credentials,
                                                    Long cityId,
                                                    ClientDetails client,
                                                    ResponseListener<ResponseType> responseListener,
                                                    ErrorListener errorListener);

}
