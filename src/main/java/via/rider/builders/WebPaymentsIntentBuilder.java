/*
 * Gathers the inputs for the web payments screen through chained setters and packs them into an
 * Intent for WebPaymentsActivity. buildIntent copies each field into a Bundle under string keys
 * that the receiving activities look up. The page URL, title, allowed JavaScript domains and web
 * view type are taken from the verification response. Fields that were never set travel as their
 * Java defaults: null objects, profile id 0 and false.
 */
package via.rider.builders;

import android.content.Intent;
import android.os.Bundle;

import via.rider.activities.RiderActivity;
import via.rider.activities.WebPaymentsActivity;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.frontend.entity.payment.BillingType;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.rider.RiderInfo;
import via.rider.frontend.response.WebVerificationResponse;

public class WebPaymentsIntentBuilder {

    /**
     * Must be set before buildIntent, which reads four of its properties without a null check.
     */
    private WebVerificationResponse verificationResponse;
    private long profileId;
    private boolean needToCheckSkip;
    private String stage;
    private RiderInfo riderInfo;
    /**
     * Serves as the Context of the explicit Intent built in buildIntent.
     */
    private RiderActivity activity;
    private AccessFromScreenEnum accessFromScreen;
    private PaymentMethodForInit paymentMethodForInit;
    private PaymentMethodDetails cardToEdit;
    private BillingType billingType;


    // region Constructor

    public WebPaymentsIntentBuilder() {

    }

    // endregion

    // region Setters

    public WebPaymentsIntentBuilder setAccessFromScreen(AccessFromScreenEnum accessFromScreen) {
        this.accessFromScreen = accessFromScreen;
        return this;
    }

    public WebPaymentsIntentBuilder setActivity(RiderActivity activity) {
        this.activity = activity;
        return this;
    }

    public WebPaymentsIntentBuilder setNeedToCheckSkip(boolean needToCheckSkip) {
        this.needToCheckSkip = needToCheckSkip;
        return this;
    }

    public WebPaymentsIntentBuilder setProfileId(long profileId) {
        this.profileId = profileId;
        return this;
    }

    public WebPaymentsIntentBuilder setVerificationResponse(WebVerificationResponse verificationResponse) {
        this.verificationResponse = verificationResponse;
        return this;
    }

    public WebPaymentsIntentBuilder setRiderInfo(RiderInfo riderInfo) {
        this.riderInfo = riderInfo;
        return this;
    }

    public WebPaymentsIntentBuilder setBillingType(BillingType billingType) {
        this.billingType = billingType;
        return this;
    }

    // endregion

    // region Builder

    public Intent buildIntent() {
        // An explicit Intent naming WebPaymentsActivity, packaged from the given activity.
        Intent intent = new Intent(activity, WebPaymentsActivity.class);
        Bundle bundle = new Bundle();
        // Keys are literal strings and must match exactly those read by the receiving activities;
        // a renamed key on either side silently yields a missing extra.
        bundle.putString("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", verificationResponse.getUrl());
        bundle.putString("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", verificationResponse.getTitle());
        bundle.putLong("via.rider.activities.WebPaymentsActivity.EXTRA_WEB_PAYMENT_PROFILE_ID", profileId);
        // putSerializable only accepts Serializable types, so the classes stored this way must
        // stay Serializable; a null field is stored as null.
        bundle.putSerializable("via.rider.activities.WebPaymentsActivity.EXTRA_WEB_ACCESS_FROM", accessFromScreen);
        bundle.putBoolean("via.rider.activities.WebPaymentsActivity.EXTRA_WEB_PAYMENT_IS_NEED_TO_CHECK_SKIP", needToCheckSkip);
        // This key carries the EnterVerificationCodeActivity prefix even though the Intent goes to
        // WebPaymentsActivity, so both sides must use this exact text.
        bundle.putSerializable("via.rider.activities.EnterVerificationCodeActivity.EXTRA_RIDER_INFO_FOR_INIT", riderInfo);
        bundle.putSerializable("via.rider.activities.WebPaymentsActivity.EXTRA_WEB_PAYMENT_METHOD_FOR_INIT", paymentMethodForInit);
        bundle.putSerializable("via.rider.activities.EditPaymentMethodsActivity.EXTRA_CARD_TO_EDIT", cardToEdit);
        bundle.putSerializable("via.rider.activities.WebPaymentsActivity.EXTRA_WEB_PAYMENT_BILLING_TYPE", billingType);
        bundle.putString("via.rider.activities.WebPaymentsActivity.EXTRA_STAGE", stage);
        bundle.putStringArrayList("via.rider.activities.BaseWebViewActivity.EXTRA_JAVASCRIPT_ALLOWED_DOMAINS",verificationResponse.getJavaScriptAllowedDomains());
        bundle.putString("via.rider.activities.BaseWebViewActivity.EXTRA_WEBVIEW_TYPE", verificationResponse.getWebViewType());
        // Copies the bundle's entries into the Intent's extras.
        intent.putExtras(bundle);
        return intent;
    }

    // endregion

}
