package via.rider.activities.support;

import android.content.Intent;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import hinwech.neumunster.R;
import retrofit2.Call;
import via.rider.analytics.legacy.LegacyAnalyticsEvent;
import via.analytics.events.EventType;
import via.rider.features.heartbeat.HeartbeatInfoRepository;
import via.rider.features.support.GetSupportEmailUseCase;
import via.rider.features.support.SupportEmailSender;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.support.SupportAction;
import via.rider.frontend.request.RiderBaseRequest;
import via.rider.frontend.request.body.FieldsReq;
import via.rider.frontend.response.GetSupportActionDetailsResponse;
import via.rider.frontend.response.GetSupportActionsListResponse;
import via.rider.infra.frontend.APIManager;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.RetryPolicy;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.repository.SunshineChatRepository;
import via.rider.util.DialogUtils;

/**
 * The base of the screens that offer support actions (the help center and a past ride's details):
 * it loads the actions the server offers, opens an action in SupportActionActivity and reports
 * back whether it was executed, and lets the rider write to support by email when there are none.
 */
public abstract class BaseSupportActivity extends BaseSupportActivityHilt {
    private static final int SUPPORT_ACTION_REQUEST_CODE = 4210;

    @Inject protected GetSupportEmailUseCase supportFeature;
    @Inject HeartbeatInfoRepository heartbeat;
    @Inject SupportEmailSender supportDelegate;
    @Inject SunshineChatRepository sunshineChat;

    @LayoutRes
    public abstract int getLayoutResource();

    public abstract void setLoading(boolean isLoading);

    /** Called when the rider comes back from a support action; executed tells whether it ran. */
    protected abstract void onSupportActionExecuted(boolean executed);

    @Override
    public final int getLayoutRes() {
        return getLayoutResource();
    }

    protected int getBackIconResource() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    protected int getNavigationIconRes() {
        return getBackIconResource();
    }

    /** The ride the support actions are about, or null for general support. */
    @Nullable
    protected Long getSupportRideId() {
        return null;
    }

    /** The first retry delay (seconds) of the support requests, or null for the default. */
    @Nullable
    protected Long getTimeoutOverride() {
        return null;
    }

    private <T extends BaseRequest<?, ?>> T withRetry(T request) {
        Long timeout = getTimeoutOverride();
        if (timeout != null) {
            request.setRetryPolicy(RetryPolicy.newBuilder().withInitialDelay(timeout).build());
        }
        return request;
    }

    /** Loads the support actions offered for the ride (or in general when rideId is null). */
    public void fetchSupportActionsList(@Nullable WhoAmI whoAmI, @Nullable Long rideId,
                                        ResponseListener<GetSupportActionsListResponse> responseListener, ErrorListener errorListener) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("ride_id", rideId);
        withRetry(new RiderBaseRequest<GetSupportActionsListResponse, FieldsReq>(new FieldsReq(whoAmI, getCityId(), getClientDetails(), fields), responseListener, errorListener) {
            @Override
            protected Call<GetSupportActionsListResponse> createCall() {
                return APIManager.getInstance().getApi(SupportActionsApi.class).getSupportActionsList(mRequest);
            }
        }).send();
    }

    /** Loads the action's details and opens it; the result comes back in onSupportActionExecuted. */
    public void onSupportActionClick(@NonNull SupportAction action) {
        setLoading(true);
        Map<String, Object> fields = new HashMap<>();
        fields.put("action_id", action.getActionId());
        fields.put("ride_id", getSupportRideId());
        withRetry(new RiderBaseRequest<GetSupportActionDetailsResponse, FieldsReq>(new FieldsReq(getCredentials(), getCityId(), getClientDetails(), fields),
                details -> {
                    setLoading(false);
                    Intent intent = new Intent(this, SupportActionActivity.class)
                            .putExtra("via.rider.activities.support.SupportActionActivity.SUPPORT_ORIGINAL_ACTION_EXTRA", action)
                            .putExtra("via.rider.activities.support.SupportActionActivity.SUPPORT_ACTION_DETAILS_EXTRA", details);
                    startActivityForResultWithAnimation(intent, SUPPORT_ACTION_REQUEST_CODE);
                },
                error -> {
                    setLoading(false);
                    showApiError(error, null);
                }) {
            @Override
            protected Call<GetSupportActionDetailsResponse> createCall() {
                return APIManager.getInstance().getApi(SupportActionsApi.class).getSupportActionDetails(mRequest);
            }
        }).send();
    }

    /** Makes the button write to support by email (the given address, or the configured one), with the app's logs. */
    protected void setupFallbackEmail(@Nullable String supportEmail, @NonNull View button) {
        button.setOnClickListener(v -> {
            String email = supportEmail != null ? supportEmail : supportFeature.getSupportEmail();
            try {
                supportDelegate.sendEmailWithLogs(email, getSupportRideId());
            } catch (android.content.ActivityNotFoundException e) {
                DialogUtils.showAlert(this, getString(R.string.error_server));
            }
        });
    }

    protected void trackSupportEvent(String action) {
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        Long rideId = getSupportRideId();
        params.put("ride_id", rideId != null ? String.valueOf(rideId) : "null");
        analyticsTracker.track(new LegacyAnalyticsEvent("support_interaction", EventType.Navigation, params));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SUPPORT_ACTION_REQUEST_CODE) {
            onSupportActionExecuted(resultCode == RESULT_OK && data != null
                    && data.getBooleanExtra("via.rider.activities.support.SupportCenterActivity.ACTION_EXECUTED_EXTRA", false));
        }
    }
}
