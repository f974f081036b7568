/*
 * Fills the web view extras from the verification response. It adds up to two analytics values
 * when they exist: the payment method's server name and the access-from value copied from the
 * intent that opened the activity.
 */
package via.rider.activities;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import java.io.Serializable;

import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.response.WebVerificationResponse;

/**
 * Intent for the web verification page of a payment method added on the payment methods screen: the page of
 * the response, and for analytics the payment method type and the screen the payment methods were opened from.
 */
class WebVerificationCallback extends Intent {

    WebVerificationCallback(EditPaymentMethodsActivity activity, Context packageContext, Class<?> cls,
                            WebVerificationResponse webVerificationResponse, PaymentMethodType pmType) {
        super(packageContext, cls);
        // webVerificationResponse is dereferenced without a check; its url, title, type and
        // redirect are stored just as the response returns them.
        putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", webVerificationResponse.getUrl());
        putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", webVerificationResponse.getTitle());
        putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_WEBVIEW_TYPE", webVerificationResponse.getWebViewType());
        putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_REDIRECT_URL", webVerificationResponse.getSuccessRedirectUrl());
        if (webVerificationResponse.getJavaScriptAllowedDomains() != null) {
            // The domains are copied into an ArrayList because putStringArrayListExtra takes that
            // type; a null list leaves the extra out.
            putStringArrayListExtra("via.rider.activities.BaseWebViewActivity.EXTRA_JAVASCRIPT_ALLOWED_DOMAINS", new ArrayList<>(webVerificationResponse.getJavaScriptAllowedDomains()));
        }
        if (pmType != null) {
            putExtra("via.rider.activities.WebVerificationActivity.EXTRA_ANALYTICS_PM_TYPE", pmType.getServerName());
        }
        // Read from the activity's own intent; a missing or non-enum value adds no access-from
        // extra.
        Serializable accessFrom = activity.getIntent().getSerializableExtra(EditPaymentMethodsActivity.EXTRA_ACCESS_FROM_SCREEN);
        if (accessFrom instanceof AccessFromScreenEnum) {
            putExtra("via.rider.activities.WebVerificationActivity.EXTRA_ANALYTICS_ACCESS_FROM", ((AccessFromScreenEnum) accessFrom).getValue());
        }
    }
}
