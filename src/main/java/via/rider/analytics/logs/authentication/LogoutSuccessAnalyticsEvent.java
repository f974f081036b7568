/*
 * Builds the analytics event reported after a logout. It is tagged with the operational consent
 * type and routed to Mixpanel and Sentry. Each constructor fills the parameter map with a
 * logout_reason and the JWT flag. The String constructor records the reason auth_error together
 * with the API call that triggered the logout.
 */
package via.rider.analytics.logs.authentication;

import via.analytics.events.EventType;
import via.analytics.tracker.base.AnalyticsProviderType;
import via.analytics.tracker.event.BaseAnalyticsEvent;
import via.rider.activities.PairSets;
import via.sdk.consentmanager.ConsentType;

public class LogoutSuccessAnalyticsEvent extends BaseAnalyticsEvent {
    public enum LogoutReason {
        Auto, Manual
    }

    /**
     * With no reason given, the logout counts as manual.
     */
    public LogoutSuccessAnalyticsEvent(boolean isJwtAuthentication) {
        this(LogoutReason.Manual, isJwtAuthentication);
    }

    public LogoutSuccessAnalyticsEvent(LogoutReason logoutReason, boolean isJwtAuthentication) {
        super(AuthenticationEventSets.of(ConsentType.OPERATIONAL),PairSets.of(AnalyticsProviderType.Mixpanel, AnalyticsProviderType.Sentry));

        // A null reason matches neither branch, so logout_reason is left out of the parameters
        // entirely.
        if (logoutReason == LogoutReason.Auto) {
            getParameters().put("logout_reason", "auto_logout");
        } else if (logoutReason == LogoutReason.Manual) {
            getParameters().put("logout_reason", "manual_logout");
        }

        // Stored as the text "true" or "false", not as a boolean.
        getParameters().put("is_jwt_authenticated", String.valueOf(isJwtAuthentication));
    }

    public LogoutSuccessAnalyticsEvent(String apiCallThatTriggeredTheLogout, boolean isJwtAuthentication) {
        super(AuthenticationEventSets.of(ConsentType.OPERATIONAL),PairSets.of(AnalyticsProviderType.Mixpanel, AnalyticsProviderType.Sentry));

        getParameters().put("logout_reason", "auth_error");
        getParameters().put("api_call", apiCallThatTriggeredTheLogout);

        getParameters().put("is_jwt_authenticated", String.valueOf(isJwtAuthentication));
    }


    @Override
    public EventType getType() {
        return EventType.Other;
    }

    @Override
    public String getName() {
        return "logout_success";
    }
}
