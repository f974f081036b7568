/*
 * Builds the intent that opens the sign-up web verification page, carrying the page URL, title,
 * view type, success redirect URL and script-allowed domains from the verification response, plus
 * the account-valid response and the sign-up screen's phone details.
 */
package via.rider.activities;

import android.content.Context;
import android.content.Intent;

import via.rider.frontend.response.CheckNewAccountValidResponse;
import via.rider.frontend.response.WebVerificationResponse;

/**
 * Intent setup for the WebVerificationActivity opened from the sign up screen.
 */
class WebVerificationIntent extends Intent {

    WebVerificationIntent(SignUpActivity signUpActivity, Context packageContext, Class<?> cls,
                                 WebVerificationResponse webVerificationResponse,
                                 CheckNewAccountValidResponse accountValidResponse) {
        super(packageContext, cls);

        putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", webVerificationResponse.getUrl());
        putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", webVerificationResponse.getTitle());
        putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_WEBVIEW_TYPE", webVerificationResponse.getWebViewType());
        putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_REDIRECT_URL", webVerificationResponse.getSuccessRedirectUrl());
        // Handed back in the result so SignUpActivity can continue with this response after
        // verification.
        putExtra("via.rider.activities.WebVerificationActivity.EXTRA_CHECK_ACCOUNT_VALID_RESPONSE", accountValidResponse);
        putExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_DETAILS", signUpActivity.getPhoneDetails());
        // Asks the page to broadcast its result as well, which SignUpActivity's receiver picks up
        // while started.
        putExtra("via.rider.activities.WebVerificationActivity.EXTRA_BROADCAST_RESULTS", true);
        putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_JAVASCRIPT_ALLOWED_DOMAINS", webVerificationResponse.getJavaScriptAllowedDomains());
        putExtra("via.rider.activities.WebVerificationActivity.EXTRA_ANALYTICS_SCREEN_SOURCE", "signup_info_screen");
    }
}
