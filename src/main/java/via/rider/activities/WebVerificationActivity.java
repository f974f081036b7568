/*
 * Shows a verification page in a WebView and closes it when the page navigates to the redirect URL
 * given in the intent. Both shouldOverrideUrlLoading variants detect that URL with a
 * case-insensitive prefix match and call onVerificationSuccess. That method sets the result to
 * success and returns RESULT_OK with the launching intent. When an extra asks for it, it also
 * broadcasts that intent locally to receivers added through registerResultReceiver. onCreate
 * tracks a started event, and every finish tracks a finished event with the result success or
 * fail.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Locale;

import via.rider.analytics.logs.authentication.WebVerificationFinishedAnalyticsEvent;
import via.rider.analytics.logs.authentication.WebVerificationStartedAnalyticsEvent;
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint;
import via.rider.frontend.entity.person.PhoneDetails;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.ObjectUtils;

public class WebVerificationActivity extends BaseWebViewActivity {

    private static final ViaLogger logger = ViaLogger.getLogger(WebVerificationActivity.class);
    /**
     * Shared by onVerificationSuccess and registerResultReceiver. The broadcast carries the
     * launching intent's extras.
     */
    private static final String ACTION_WEB_VERIFICATION_RESULT = "via.rider.activities.WebVerificationActivity.ACTION_WEB_VERIFICATION_RESULT";
    /** The verification response whose page this screen opens. */
    public static final String EXTRA_REDIRECT_RESULT = "via.rider.activities.WebVerificationActivity.EXTRA_REDIRECT_RESULT";
    /**
     * Reported by finish. It stays fail unless the redirect URL is reached, so any exit before
     * that reports fail.
     */
    private String result = "fail";

    public static void registerResultReceiver(@NonNull Activity activity,
                                              @NonNull BroadcastReceiver resultReceiver) {
        // Broadcasts from this application only.
        LocalBroadcastManager.getInstance(activity).registerReceiver(resultReceiver, new IntentFilter(ACTION_WEB_VERIFICATION_RESULT));
    }

    /** Pass the same receiver instance that was registered. */
    public static void unregisterResultReceiver(@NonNull Activity activity,
                                              @NonNull BroadcastReceiver resultReceiver) {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(resultReceiver);
    }

    @Override
    protected boolean isGoBackEnabled() {
        return false;
    }

    @Override
    protected void configureWebView(WebView webView) {
        super.configureWebView(webView);

        WebSettings settings = getWebView().getSettings();
        settings.setAllowContentAccess(false);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);

        // Cookies are removed and the removal flushed, so verification starts with no cookies from
        // an earlier session.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();

        // Reset on each configuration, so a freshly configured WebView starts unverified.
        result = "fail";
    }

    // Both the legacy and the request-based shouldOverrideUrlLoading are intercepted
    @NonNull
    @Override
    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {

            @Override
            public void onPageFinished(final WebView view, final String url) {
                setUpdatedWebViewUrl(url);
                super.onPageFinished(view, url);
                logger.info("Page finished: " + url);
                // Progress is hidden after every finished page, including ones loaded after an
                // error.
                setProgressVisible(false);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                setUpdatedWebViewUrl(url);
                super.onPageStarted(view, url, favicon);
                logger.info("Page started: " + url);
                KeyboardUtils.hideKeyboard(view.getContext());
                setProgressVisible(true);
            }

            // Only main-frame errors are logged, with the URL and description. Progress is not
            // changed and the screen stays open.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    Uri uri = request.getUrl();
                    final CharSequence description = (error != null) ? error.getDescription() : null;
                    logWebViewError(uri, (description != null) ? description.toString() : null);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true keeps the WebView from loading the redirect URL itself. Any other
                // URL gets the default handling.
                if (matchesRedirectUrl(request.getUrl().toString())) {
                    onVerificationSuccess();
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (matchesRedirectUrl(url)) {
                    onVerificationSuccess();
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        };
    }

    @Override
    protected String getWebViewType() {
        return getAnalyticsScreenSource();
    }

    @Override
    protected boolean isJavaScriptEnabled() {
        return true;
    }

    /**
     * setResult receives the launching intent itself, so the caller gets back the extras it sent.
     * With broadcasting on, finish is scheduled on the main thread 400 ms after the broadcast;
     * otherwise it runs at once.
     */
    private void onVerificationSuccess() {
        logger.info("shouldOverrideUrlLoading: success, finishing");
        result = "success";
        setResult(RESULT_OK, getIntent());
        if (shouldBroadcastResult()) {
            LocalBroadcastManager.getInstance(WebVerificationActivity.this)
                    .sendBroadcast(new Intent(ACTION_WEB_VERIFICATION_RESULT) {{
                        putExtras(WebVerificationActivity.this.getIntent());
                    }});
            ActivityUtil.scheduleOnMainThread(WebVerificationActivity.this::finish, 400L);
        } else {
            finish();
        }
    }

    private boolean shouldBroadcastResult() {
        return getIntent().getBooleanExtra("via.rider.activities.WebVerificationActivity.EXTRA_BROADCAST_RESULTS", false);
    }

    /**
     * Both strings are lower-cased with Locale.US, so differences in case alone still match. For
     * example, a redirect of abc/done matches ABC/DONE?x=1. Being a prefix test, abc also matches
     * abcdef. A missing or empty redirect extra never matches, and then only the user can close
     * the screen.
     */
    private boolean matchesRedirectUrl(String webViewUrl) {
        final String redirectUrl = getIntent().getStringExtra("via.rider.activities.BaseWebViewActivity.EXTRA_REDIRECT_URL");
        return !TextUtils.isEmpty(webViewUrl) &&
                !TextUtils.isEmpty(redirectUrl) &&
                webViewUrl.toLowerCase(Locale.US).startsWith(redirectUrl.toLowerCase(Locale.US));
    }

    private String getWebViewTypeFromIntent() {
        return getIntent().getStringExtra("via.rider.activities.BaseWebViewActivity.EXTRA_WEBVIEW_TYPE");
    }

    /**
     * Tracks the finished event before super.finish, so the delayed path and every other exit
     * report the current result.
     */
    @Override
    public void finish() {
        AnalyticsEntryPoint.get().analyticsTracker().track(new WebVerificationFinishedAnalyticsEvent(
                getAnalyticsScreenSource(),
                result,
                getWebViewTypeFromIntent())
        );

        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getCountryPhoneCode throws NullPointerException when the phone-details extra is missing,
        // so it is called through ObjectUtils.resolveOrNull.
        AnalyticsEntryPoint.get().analyticsTracker().track(new WebVerificationStartedAnalyticsEvent(
                getAnalyticsPmType(),
                getAnalyticsScreenSource(),
                ObjectUtils.resolveOrNull(this::getCountryPhoneCode),
                getWebViewTypeFromIntent(),
                getAnalyticsAccessFrom())
        );
    }

    @Nullable
    private String getAnalyticsAccessFrom() {
        // This getter and the two after it return null when their extra is absent.
        if (getIntent().hasExtra("via.rider.activities.WebVerificationActivity.EXTRA_ANALYTICS_ACCESS_FROM")) {
            return getIntent().getStringExtra("via.rider.activities.WebVerificationActivity.EXTRA_ANALYTICS_ACCESS_FROM");
        }
        return null;
    }

    @Nullable
    public String getAnalyticsPmType() {
        if (getIntent().hasExtra("via.rider.activities.WebVerificationActivity.EXTRA_ANALYTICS_PM_TYPE")) {
            return getIntent().getStringExtra("via.rider.activities.WebVerificationActivity.EXTRA_ANALYTICS_PM_TYPE");
        }
        return null;
    }

    @Nullable
    public String getAnalyticsScreenSource() {
        if (getIntent().hasExtra("via.rider.activities.WebVerificationActivity.EXTRA_ANALYTICS_SCREEN_SOURCE")) {
            return getIntent().getStringExtra("via.rider.activities.WebVerificationActivity.EXTRA_ANALYTICS_SCREEN_SOURCE");
        }
        return null;
    }

    @Nullable
    private PhoneDetails getPhoneDetails() {
        // The serializable extra is cast; an extra of another type throws ClassCastException.
        if (getIntent().hasExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_DETAILS")) {
            return (PhoneDetails) getIntent().getSerializableExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_DETAILS");
        }
        return null;
    }

    private String getCountryPhoneCode() {
        // There is no null check on getPhoneDetails, so this throws when the extra is missing.
        // onCreate wraps the call.
        return getPhoneDetails().getCountryPhoneCode();
    }

}
