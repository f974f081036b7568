/*
 * Emits the three 3DS analytics events of a payment flow (impression, request and response) from
 * one shared mutable state. Callers fill the state through the setters, then call logImpression,
 * logRequest or logResponse. Each log method reads the current state and passes it to a private
 * track method, which builds a string map and sends a LegacyAnalyticsEvent of type Transaction
 * through the tracker from AnalyticsEntryPoint. Values are not cleared after logging, so a later
 * event repeats whatever was last set.
 */
package via.rider.model.payments;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import via.analytics.events.EventType;
import via.rider.analytics.legacy.LegacyAnalyticsEvent;
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint;
import via.rider.frontend.entity.payment.PaymentProviderType;
import via.rider.frontend.entity.purchase.PaymentAction;

public class ThreeDsAnalyticsLogger {

    /**
     * Single state holder shared by every setter and log method of this instance; it is never
     * replaced, only mutated.
     */
    private final ThreeDsAnalyticsState analyticsState =
            new ThreeDsAnalyticsState();

    /**
     * Sends security_3ds_impression with provider, request reason, transaction id, amount, session
     * id and payment method. Provider and action are dereferenced here, so both must be set before
     * logging. The four strings may be null, since HashMap accepts null values.
     */
    private void trackImpression(final PaymentProviderType paymentProvider,
                                 final PaymentAction paymentAction,
                                 final String transactionId,
                                 final String amount,
                                 final String paymentSessionId,
                                 final String paymentMethod) {
        // The double-brace initializer creates an anonymous HashMap subclass and fills it in its
        // instance initializer; the map holds the same six keys as in trackRequest.
        final HashMap<String, String> map = new HashMap<String, String>() {{
            put("payment_provider", paymentProvider.toString());
            put("request_reason", paymentAction.toValue());
            put("transaction_id", transactionId);
            put("amount", amount);
            put("payment_session_id", paymentSessionId);
            put("payment_method", paymentMethod);
        }};

        final LegacyAnalyticsEvent paymentEvent =
                new LegacyAnalyticsEvent("security_3ds_impression", EventType.Transaction, map);
        AnalyticsEntryPoint.get().analyticsTracker().track(paymentEvent);
    }

    /**
     * Same payload as trackImpression, sent under the event name security_3ds_request.
     */
    private void trackRequest(final PaymentProviderType paymentProvider,
                              final PaymentAction paymentAction,
                              final String transactionId,
                              final String amount,
                              final String paymentSessionId,
                              final String paymentMethod) {
        final HashMap<String, String> map = new HashMap<String, String>() {{
            put("payment_provider", paymentProvider.toString());
            put("request_reason", paymentAction.toValue());
            put("transaction_id", transactionId);
            put("amount", amount);
            put("payment_session_id", paymentSessionId);
            put("payment_method", paymentMethod);
        }};

        final LegacyAnalyticsEvent paymentEvent =
                new LegacyAnalyticsEvent("security_3ds_request", EventType.Transaction, map);
        AnalyticsEntryPoint.get().analyticsTracker().track(paymentEvent);
    }

    /**
     * Adds result and need_3ds to the six shared keys, plus error_message, which is null on
     * success.
     */
    private void trackResponse(final boolean isSuccess,
                               final boolean need3ds,
                               final PaymentProviderType paymentProvider,
                               final PaymentAction paymentAction,
                               final String transactionId,
                               final String amount,
                               final String paymentSessionId,
                               final String paymentMethod,
                               final String errorMessage) {

        final Map<String, String> map = new HashMap<>();
        // Yields "success" or "fail"; the Locale.US lowercasing leaves these already lowercase
        // literals unchanged.
        map.put("result", (isSuccess ? "success" : "fail").toLowerCase(Locale.US));
        // need_3ds uses capitalised "Yes"/"No", unlike the lowercase result value.
        map.put("need_3ds", need3ds ? "Yes" : "No");
        map.put("payment_provider", paymentProvider.toString());
        map.put("request_reason", paymentAction.toValue());
        map.put("transaction_id", transactionId);
        map.put("amount", amount);
        map.put("payment_session_id", paymentSessionId);
        map.put("payment_method", paymentMethod);
        map.put("error_message", errorMessage);

        final LegacyAnalyticsEvent paymentEvent =
                new LegacyAnalyticsEvent("security_3ds_response", EventType.Transaction, map);
        AnalyticsEntryPoint.get().analyticsTracker().track(paymentEvent);
    }

    public void logImpression() {
        trackImpression(analyticsState.getProvider(),
                analyticsState.getAction(),
                analyticsState.getTransactionId(),
                analyticsState.getAmount(),
                analyticsState.getSessionId(),
                analyticsState.getPaymentMethod());
    }

    public void logRequest() {
        trackRequest(analyticsState.getProvider(),
                analyticsState.getAction(),
                analyticsState.getTransactionId(),
                analyticsState.getAmount(),
                analyticsState.getSessionId(),
                analyticsState.getPaymentMethod());
    }

    /**
     * Success is decided only by the Throwable. A null one logs result success with a null error
     * message, and a non-null one logs fail with its getMessage(), which can itself be null.
     */
    public void logResponse(final String events, final Throwable events2) {
        trackResponse(events2 == null,
                analyticsState.isNeed3ds(),
                analyticsState.getProvider(),
                analyticsState.getAction(),
                analyticsState.getTransactionId(),
                analyticsState.getAmount(),
                analyticsState.getSessionId(),
                analyticsState.getPaymentMethod(),
                events2 != null ? events2.getMessage() : null);
    }

    /**
     * The setters only write into the shared state; nothing is sent until a log method is called.
     */
    public void setTransactionId(String transactionId) {
        analyticsState.setTransactionId(transactionId);
    }

    public void setAction(PaymentAction action) {
        analyticsState.setAction(action);
    }

    public void setAmount(String amount) {
        analyticsState.setAmount(amount);
    }

    public void setProvider(PaymentProviderType type) {
        analyticsState.setProvider(type);
    }

    public void setSessionId(String sessionId) {
        analyticsState.setSessionId(sessionId);
    }

    public void setPaymentMethod(final String paymentMethod) {
        analyticsState.setPaymentMethod(paymentMethod);
    }

    public void setNeed3ds(final boolean need3ds) {
        analyticsState.setNeed3ds(need3ds);
    }
}
