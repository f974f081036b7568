/*
 * Base for rider API requests. Subclasses get their Retrofit service interfaces through the
 * accessor methods, each looked up in the shared APIManager. send forwards calls to
 * BaseRequest.send, and before that it tracks a get_account_sent analytics event when the request
 * is a GetAccountRequest with failure-investigation data.
 */
package via.rider.frontend.request;

import java.util.HashMap;

import via.analytics.events.EventType;
import via.rider.analytics.legacy.LegacyAnalyticsEvent;
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint;
import via.rider.frontend.GoogleApi;
import via.rider.frontend.ViaAlgoApi;
import via.rider.frontend.ViaApi;
import via.rider.frontend.ViaGeocodeApi;
import via.rider.frontend.ViaSecureApi;
import via.rider.infra.frontend.APIManager;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.IBaseReq;
import via.rider.infra.frontend.IBaseResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;

public abstract class RiderBaseRequest<Response extends IBaseResponse, Request extends IBaseReq> extends BaseRequest<Response, Request> {
    private static final ViaLogger LOGGER = ViaLogger.getLogger(RiderBaseRequest.class);

    public RiderBaseRequest(Request request, ResponseListener<Response> responseListener, ErrorListener errorListener) {
        super(request, responseListener, errorListener);
    }

    /**
     * Each accessor asks APIManager on every call; nothing is cached in this class.
     */
    protected GoogleApi getGoogleApi() {
        return APIManager.getInstance().getApi(GoogleApi.class);
    }

    protected ViaAlgoApi getViaAlgoApi() {
        return APIManager.getInstance().getApi(ViaAlgoApi.class);
    }

    protected ViaApi getViaApi() {
        return APIManager.getInstance().getApi(ViaApi.class);
    }

    protected ViaGeocodeApi getViaGeocodeApi() {
        return APIManager.getInstance().getApi(ViaGeocodeApi.class);
    }

    protected ViaSecureApi getViaSecureApi() {
        return APIManager.getInstance().getApi(ViaSecureApi.class);
    }


    @Override
    protected void send(retrofit2.Call<Response> call) {
        // Only account lookups that carry investigation data are reported. Every other request,
        // and a GetAccountRequest without that data, goes straight to super.send.
        if (this instanceof GetAccountRequest && mFailureInvestigation!= null) {
            LOGGER.debug("NetworkRequest: reporting getAccount request to Analytics. place_in_code=" + mFailureInvestigation.getOriginClass() + "." + mFailureInvestigation.getOriginMethod() + " has_connectivity=" + mFailureInvestigation.hasConnectivity());

            // The double-brace map is an anonymous HashMap subclass that copies
            // getAnalyticsParams() when it is built, so it also keeps a reference to this request.
            AnalyticsEntryPoint.get().analyticsTracker().track(
                    new LegacyAnalyticsEvent(
                            "get_account_sent",
                            EventType.Other,
                            new HashMap<String,String>() {{
                                putAll(mFailureInvestigation.getAnalyticsParams());
                            }}
                    )
            );
        }
        super.send(call);
    }
}
