/*
 * Turns failed network calls into APIError values and reports them as analytics events.
 * interceptNetworkError and interceptResponseError build the error objects. onNetworkError then
 * sends the failure down one of two paths. Server errors (an APIError) carry the HTTP code,
 * category and trace id. Other throwables are reported with a Timeout or Other category, or, for
 * Jackson parse failures, are logged to the exception handler instead. Every analytics event is
 * dropped while the logout flow is running, a flag read from IsInLogoutFlowRepository on each
 * event.
 */
package via.rider.frontend.response;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Response;

import via.rider.ViaRiderApplication;
import via.rider.analytics.UserEngagementTracking;
import via.rider.features.common.analytics.AnalyticsEventFactory;
import via.rider.frontend.error.ErrorParser;
import via.rider.frontend.error.FrontendException;
import via.rider.infra.R;
import via.rider.infra.exception.ExceptionHandlerWrapper;
import via.rider.infra.frontend.APIManager;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.CallState;
import via.rider.infra.frontend.NetworkResponseMiddleware;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.repository.IsInLogoutFlowRepository;

public class ErrorResponseMiddleware implements NetworkResponseMiddleware {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(BaseRequest.class);
    private IsInLogoutFlowRepository mIsInLogoutFlowRepository;

    public ErrorResponseMiddleware(Context context) {
        mIsInLogoutFlowRepository = IsInLogoutFlowRepository
                .getInstance(context);
    }

    @Override
    public APIError interceptNetworkError(Call call, Throwable throwable) {
        // Whatever the cause, the caller gets the same localized server-error text; the original
        // throwable is kept inside the APIError.
        ViaRiderApplication app = ViaRiderApplication.getInstance2();
        return new APIError(app.getLocalizedResources()
                .getString(R.string.error_server), throwable);
    }

    @Override
    public APIError interceptResponseError(String url, String bodyResponse) {
        // If the body can't be parsed, frontendError stays null and parseNetworkError still
        // receives the URL and raw body.
        FrontendException frontendError = null;
        try {
            frontendError = ErrorParser.parseError(bodyResponse, FrontendException.class);
        } catch (IOException ex) {
            LOGGER.verbose("Could not parse via server error from body");
        }
        return ErrorParser.parseNetworkError(url, bodyResponse, frontendError);
    }

    @Override
    public void onNetworkError(BaseRequest baseRequest,
                               Call call,
                               Exception serverError,
                               Throwable throwable,
                               Response response,
                               CallState state,
                               long callDuration,
                               @Nullable String bodyContent) {
        // A server error takes precedence over a throwable. It must be an APIError, or the cast
        // throws ClassCastException. If both are null, nothing is reported.
        if (serverError != null) {
            APIError apiError = (APIError) serverError;
            logServerError(baseRequest, call, apiError, response, callDuration, bodyContent);
        } else if (throwable != null) {
            logGenericError(baseRequest, call, state, throwable, response, callDuration, bodyContent);
        }
    }

    private void logGenericError(BaseRequest request,
                                 Call<Response> call,
                                 CallState lastState,
                                 Throwable e,
                                 Response<Response> response,
                                 long callDuration,
                                 @Nullable String errorBody) {
        // Jackson parse failures go to the exception handler together with the full request URL,
        // and no analytics event is sent for them.
        if (e instanceof JsonProcessingException) {
            ExceptionHandlerWrapper handler = ExceptionHandlerWrapper.getInstance();
            handler.logMessage(call.request().url().toString());
            handler.logException(e);
            LOGGER.warning("Request failed, Jackson exceptions: ", e);
        } else {
            // Non-server failures are reported with message "null", serverError false, HTTP code 0
            // and an empty trace id. A SocketTimeoutException gets category "Timeout"; every other
            // throwable gets "Other".
            sendErrorEvent(request, response, call.request().url().encodedPath(), lastState, "null", false, 0, e instanceof SocketTimeoutException ? "Timeout" : "Other", callDuration, "", e, errorBody);
        }
    }

    private void logServerError(BaseRequest request,
                                Call<Response> call,
                                APIError apiError,
                                Response<Response> response,
                                long callDuration,
                                @Nullable String errorBody) {
        // Empty or null messages become the literal "null", matching the generic path.
        String message = TextUtils.isEmpty(apiError.getMessage()) ? "null" : apiError.getMessage();
        boolean isServerError = true;

        // response is dereferenced here, so the server-error path assumes a response object
        // exists.
        int httpCode = response.code();
        // The category is the server's frontend error name, falling back to "Other" when it is
        // empty.
        String errorCategory = TextUtils.isEmpty(apiError.getFrontendError()) ? "Other" : apiError.getFrontendError();
        String encodedPath = call.request().url().encodedPath();
        APIManager loggerWrapper = APIManager.getInstance();
        // The last call state comes from APIManager, not from the state passed to onNetworkError.
        sendErrorEvent(request, response, encodedPath, loggerWrapper.getLastStateForCall(call), message, isServerError, httpCode, errorCategory, callDuration, apiError.getUUID(), null, errorBody);

    }

    private void sendErrorEvent(BaseRequest request,
                                Response<Response> rawResponse,
                                String url,
                                @Nullable CallState lastState,
                                String message,
                                boolean serverError,
                                int httpCode,
                                String errorCategory,
                                long callDuration,
                                String traceId,
                                Throwable exception, @Nullable String errorBody) {
        // Errors raised while logging out are not tracked, so requests cancelled by logout don't
        // show up as failures.
        if (!mIsInLogoutFlowRepository.isInLogoutFlow()) {
            String errorType = null;
            FrontendException frontendError = null;
            try {
                // The error body is parsed again here because the path through onNetworkError only
                // hands over the raw text. Any parse exception is swallowed and leaves
                // frontendError null.
                if (errorBody != null && !errorBody.isEmpty()) {
                    frontendError = ErrorParser.parseError(errorBody, FrontendException.class);
                }
            } catch (Exception ex) {
                LOGGER.verbose("Could not parse error from body");
            }
            final FrontendException resolvedError = frontendError;
            // The parsed error's type is passed to ObjectUtils.resolveOrElse with the parsed
            // error's alternative type as the fallback. With no parsed error, both sides are null.
            String finalErrorType = ObjectUtils.resolveOrElse(() -> {
                if (resolvedError != null) {
                    return resolvedError.getErrorType();
                }
                return null;
            }, frontendError != null ? frontendError.getErrorTypeAlternative() : errorType);
            // Retry count, failure-investigation data and the voice-over state are read from the
            // request and the device at send time.
            UserEngagementTracking.trackEvent(AnalyticsEventFactory.INSTANCE.createNetworkErrorEvent(url, serverError, message, exception, lastState, httpCode, errorCategory,
                    finalErrorType, callDuration, traceId, request.getFailureInvestigation(), request.getRetryCount(), AccessibilityUtils.isVoiceOverEnabled()));
        }
    }
}
