/*
 * Common JSON body for rider requests. Jackson writes the optional client_details plus two values
 * worked out at serialization time: rider_service_flag from the current account data and
 * sub_services from the sub-service use case. toString returns that same JSON, or "" if
 * serialization fails.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import via.rider.account.data_manager.AccountManager;
import via.rider.features.subservices.module.SubServiceProvider;
import via.rider.frontend.entity.clientinfo.ClientDetails;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.infra.frontend.IBaseReq;
import via.rider.infra.logging.ViaLogger;

public abstract class BaseReq implements IBaseReq {
    protected static final ViaLogger LOGGER = ViaLogger.getLogger(BaseReq.class);

    /**
     * NON_NULL on both field and getter drops client_details from the JSON when it is null.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("client_details")
    private ClientDetails mClientDetails;

    @JsonCreator
    public BaseReq(@JsonProperty("client_details") ClientDetails clientDetails) {
        mClientDetails = clientDetails;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("client_details")
    public ClientDetails getClientDetails() {
        return mClientDetails;
    }

    /**
     * Read each time the body is serialized; sends 0 while no account response has been loaded.
     */
    @JsonProperty("rider_service_flag")
    public int getServiceType() {
        GetAccountResponse data = AccountManager.get().getData().getValue();
        return data != null ? data.getServerProvider() : 0;
    }

    /**
     * Resolved at serialization time unless a subclass overrides it, as
     * GetPrescheduledTimeslotsReq does.
     */
    @JsonProperty("sub_services")
    public List<String> getSubServices() {
        return SubServiceProvider.get().getSubServiceUseCase().invoke();
    }

    @Override
    public String toString() {
        try {
            // The computed properties are included here too, so the text depends on account and
            // sub-service state at the moment toString is called.
            return new ObjectMapper().writeValueAsString(this);
        } catch (JsonProcessingException e) {
            LOGGER.warning("toString() error: " + e);
        }

        return "";
    }
}
