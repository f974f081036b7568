package via.rider.activities;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import via.rider.frontend.response.WebVerificationResponse;

/**
 * Intent for the web verification page whose extras the caller adds in {@link #addExtras}; when those include
 * the verification response (EXTRA_REDIRECT_RESULT), its page (url, title, type, success redirect, script
 * domains) is set from it.
 */
abstract class WebVerificationActivityStarter extends Intent {

    WebVerificationActivityStarter(Context packageContext, Class<?> cls) {
        super(packageContext, cls);
        addExtras(this);
        Object response = getSerializableExtra(WebVerificationActivity.EXTRA_REDIRECT_RESULT);
        if (response instanceof WebVerificationResponse) {
            WebVerificationResponse page = (WebVerificationResponse) response;
            putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", page.getUrl());
            putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", page.getTitle());
            putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_WEBVIEW_TYPE", page.getWebViewType());
            putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_REDIRECT_URL", page.getSuccessRedirectUrl());
            if (page.getJavaScriptAllowedDomains() != null) {
                putStringArrayListExtra("via.rider.activities.BaseWebViewActivity.EXTRA_JAVASCRIPT_ALLOWED_DOMAINS", new ArrayList<>(page.getJavaScriptAllowedDomains()));
            }
        }
    }

    protected abstract void addExtras(Intent intent);
}
