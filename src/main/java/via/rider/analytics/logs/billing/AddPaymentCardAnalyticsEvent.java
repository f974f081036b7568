/*
 * Collects the parameters of the addPaymentCard event, which goes to Mixpanel and Braze with a
 * null consent set and is classed as a user-preference event. The first constructor works from the
 * chosen PaymentMethodInfo and the list shown to the rider. The second takes no payment objects
 * and instead merges an optional JSON blob of extra parameters. Both constructors read the profile
 * type and the active payment method through static helpers while the event is being built, so
 * they capture the values at that moment.
 */
package via.rider.analytics.logs.billing;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import via.analytics.events.EventType;
import via.analytics.tracker.base.AnalyticsProviderType;
import via.analytics.tracker.event.BaseAnalyticsEvent;
import via.rider.activities.PairSets;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.utils.AnalyticsUtils;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.infra.utils.ObjectUtils;
import via.rider.util.ProfileUtils;

/**
 * Implements payment event analytics.
 */
public class AddPaymentCardAnalyticsEvent extends BaseAnalyticsEvent {

    public AddPaymentCardAnalyticsEvent(boolean isSkipped, boolean isCommuterBenefits,
            String status, String ppResult, String failureSource, String errorStr,
            String binNumber, String voucherCode, String origin,
            @Nullable List<PaymentMethodInfo> payments, @Nullable PaymentMethodInfo paymentMethod,
            boolean IsScanCardUsed, AccessFromScreenEnum accessFrom, boolean isWebOnly,
            boolean isZipCodeEnforced, String zipCode) {
        super(null,PairSets.of(AnalyticsProviderType.Mixpanel, AnalyticsProviderType.Braze));

        // Put first, so a matching key in the extra JSON of the second constructor would overwrite
        // it.
        getParameters().put("origin",origin);

        if(isWebOnly) {
            getParameters().put("web_pm", "Yes");
        }

        // When skipped, display_name and pm_type both become the literal "skip"; otherwise they
        // come from paymentMethod and may be null.
        if (isSkipped) {
            getParameters().put("display_name", "skip");
        } else {
            getParameters().put("display_name",
                    paymentMethod != null ? paymentMethod.getName() : null);
        }

        if (isSkipped) {
            getParameters().put("pm_type","skip");
        } else {
            getParameters().put("pm_type",
                    ObjectUtils.resolveOrNull(() -> paymentMethod.getPaymentMethodType().getServerName()));
        }

        getParameters().put("payment_method_config_id",
                paymentMethod != null ? paymentMethod.getConfigId() : null);

        getParameters().put("profile_type", AnalyticsUtils.getProfileType());

        // Shown methods are joined with a comma and a space; two entries A and B yield "A, B".
        getParameters().put("shown_payment_methods",
                TextUtils.join(", ",  AnalyticsUtils.getShownPaymentMethods(payments)));

        if (!isSkipped) {
            // InputMethod is recorded only for a real card entry, never for a skip.
            getParameters().put("InputMethod", IsScanCardUsed ? "scanCard" : "type");
        }

        // accessFrom is dereferenced directly, so it must not be null.
        getParameters().put("access_from_screen",  accessFrom.getValue());

        getParameters().put("cardtype", (isCommuterBenefits) ? "Commuter Benefits" : "Non Commuter Benefits");

        getParameters().put("status", status);

        // PayPal outcome fields are added only when the chosen method is PayPal, and
        // failure_source also needs a non-empty value.
        if (paymentMethod != null && PaymentMethodType.PAYPAL.equals(paymentMethod.getPaymentMethodType())) {
            getParameters().put("pp_result",ppResult);
            if (!TextUtils.isEmpty(failureSource))
                getParameters().put("failure_source", failureSource);
        }

        // Optional strings are added only when non-empty, so an absent key means no value rather
        // than an empty one.
        if (!TextUtils.isEmpty(errorStr))
            getParameters().put("error_str", errorStr);

        if (!TextUtils.isEmpty(binNumber))
            getParameters().put("binnumber", binNumber);

        if (!TextUtils.isEmpty(voucherCode))
            getParameters().put("voucher_code", voucherCode);

        // The fallback is the four-letter text "null", the same convention used for
        // zip_code_string below.
        String defaultPaymentMethod = ObjectUtils.resolveOrElse(() -> ProfileUtils.getActivePaymentMethod().getPaymentMethod().getServerName(), "null");

        getParameters().put("default_pm_type", defaultPaymentMethod);
        getParameters().put("zip_code_enforce", isZipCodeEnforced ? "Yes" : "No");
        // A null or empty zip code is sent as the text "null".
        getParameters().put("zip_code_string", !TextUtils.isEmpty(zipCode) ? zipCode : "null");
    }

    public AddPaymentCardAnalyticsEvent(boolean isSkipped, boolean isCommuterBenefits,
                                        String status, String ppResult, String failureSource, String errorStr,
                                        String binNumber, String origin,
                                        AccessFromScreenEnum accessFrom, String extraParametersJson,  boolean isWebOnly,
                                        boolean isZipCodeEnforced, String zipCode) {

        super(null,PairSets.of(AnalyticsProviderType.Mixpanel, AnalyticsProviderType.Braze));

        getParameters().put("origin",origin);

        // The JSON must map section names to string maps, and only the addPaymentCard section is
        // merged. Malformed JSON makes Gson throw from this constructor. Because the merge happens
        // early, later puts such as status or profile_type replace JSON values with the same key.
        if (!TextUtils.isEmpty(extraParametersJson)) {
            Type type = new TypeToken<Map<String, Map<String, String>>>() {
            }.getType();
            Map<String, Map<String, String>> extraParameters = new Gson().fromJson(extraParametersJson, type);
            if (extraParameters != null && extraParameters.containsKey("addPaymentCard")) {
                getParameters().putAll(extraParameters.get("addPaymentCard"));
            }
        }

        if(isWebOnly) {
            getParameters().put("web_pm", "Yes");
        }

        // A call that is not skipped sets no display_name or pm_type here, unless the JSON
        // supplied them.
        if (isSkipped) {
            getParameters().put("display_name", "skip");
        }

        if (isSkipped) {
            getParameters().put("pm_type","skip");
        }

        getParameters().put("profile_type", AnalyticsUtils.getProfileType());

        getParameters().put("access_from_screen",  accessFrom.getValue());

        getParameters().put("cardtype", (isCommuterBenefits) ? "Commuter Benefits" : "Non Commuter Benefits");

        getParameters().put("status", status);

        // Unlike the first constructor, failure_source is not limited to PayPal here.
        if (!TextUtils.isEmpty(failureSource))
            getParameters().put("failure_source", failureSource);

        if (!TextUtils.isEmpty(errorStr))
            getParameters().put("error_str", errorStr);

        if (!TextUtils.isEmpty(binNumber))
            getParameters().put("binnumber", binNumber);

        String defaultPaymentMethod = ObjectUtils.resolveOrElse(() -> ProfileUtils.getActivePaymentMethod().getPaymentMethod().getServerName(), "null");

        getParameters().put("default_pm_type", defaultPaymentMethod);
        getParameters().put("zip_code_enforce", isZipCodeEnforced ? "Yes" : "No");
        getParameters().put("zip_code_string", !TextUtils.isEmpty(zipCode) ? zipCode : "null");


    }

    @Override
    public EventType getType() {
        return EventType.UserPreference;
    }

    @Override
    public String getName() {
        // Same string as the section key read from the extra JSON above.
        return "addPaymentCard";
    }
}
