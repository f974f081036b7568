/*
 * Hosts a billing page in a WebView and turns its JavaScript callbacks into app results. onCreate
 * reads intent extras that decide whether a Skip button shows, which screen analytics report, and
 * the current stage. The page reports back through the PaymentWebViewJS bridge. Each bridge call
 * first checks isAllowedJavaScriptUrl and silently returns when that fails. onComplete sets
 * completed, so finish returns RESULT_OK. Any other trip through finish tells the web payment
 * listener the payment was cancelled. The WebViewClient keeps the progress view and logs in step
 * with page loads and hands non-web URL schemes to other apps.
 */
package via.rider.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import hinwech.neumunster.R;

import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.logs.authentication.SkipPaymentAnalyticsEvent;
import via.rider.analytics.logs.billing.WebPaymentEventAnalyticsEvent;
import via.rider.analytics.utils.AnalyticsUtils;
import via.rider.features.recaptcha.WebViewRecaptchaPrefetcher;
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint;
import via.rider.frontend.entity.payment.BillingType;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.interfaces.web.WebPaymentJsBridge;
import via.rider.managers.ServiceLocator;
import via.rider.util.DialogUtils;

@SuppressLint("SetJavaScriptEnabled")
public class WebPaymentsActivity extends BaseWebViewActivity {

    private static final ViaLogger logger = ViaLogger.getLogger(WebPaymentsActivity.class);

    /**
     * Read from the access-from extra. If that extra is absent this is null; onEvent's getValue
     * call then throws inside its try, and that call's events are only logged as a warning.
     */
    private AccessFromScreenEnum accessFromScreen;
    private BillingType billingType;
    /**
     * The Skip button needs both this flag to be true and billingType to be OPTIONAL.
     */
    private boolean skippable;
    /**
     * isGoBackEnabled reports this value. It becomes true at the end of onCreate and false again
     * as soon as onComplete arrives.
     */
    private boolean ready;
    /**
     * Set only by onComplete, and it chooses finish's branch: true gives RESULT_OK, false reports
     * onPaymentCancelled.
     */
    private boolean completed;
    /**
     * Read from the stage extra. The value add_payment_method makes canNavigateBack return false.
     */
    private String stage;

    @Override
    protected String getWebViewType() {
        return "Billing";
    }

    @Override
    protected boolean isJavaScriptEnabled() {
        return true;
    }

    private void showProgressView(boolean isVisible) {
        setProgressVisible(isVisible);
    }

    /**
     * Logs, then posts the change to the UI thread. This lets WebView callbacks and bridge
     * methods, which run on a WebView background thread, call it. When already on the UI thread,
     * runOnUiThread runs the change at once.
     */
    private void showProgressOnUiThread(final boolean isVisible) {
        logger.info("showProgressOnUI: " + isVisible);
        runOnUiThread(() -> showProgressView(isVisible));
    }

    /**
     * The single exit point. Back press, toolbar home, onCancel and onComplete all call it.
     * Without a prior onComplete, every exit reports a cancellation to the listener before
     * closing.
     */
    @Override
    public void finish() {
        if (completed) {
            setResult(RESULT_OK, new Intent());
            super.finish();
        } else {
            ServiceLocator.getInstance().getWebPaymentListener().onPaymentCancelled();
            super.finish();
        }
    }

    @Override
    protected boolean isGoBackEnabled() {
        return ready;
    }

    /**
     * Returns false on the add_payment_method stage whatever the base class says. For any other
     * stage, including a null one, the base class decides; the literal's equals handles null.
     */
    @Override
    protected boolean canNavigateBack() {
        return !"add_payment_method".equals(stage) && super.canNavigateBack();
    }

    @Override
    protected void runWhenReady(@NonNull Runnable runnable) {
        // The base class's runnable is passed to the prefetch together with showServerError as the
        // failure path, which shows the server error and closes the screen.
        WebViewRecaptchaPrefetcher.prefetch(this, runnable, this::showServerError);
    }

    private void showServerError() {
        showErrorAndFinish(via.rider.infra.R.string.error_server);
    }

    @Override
    protected void configureWebView(WebView webView) {
        // Registered before super.configureWebView under the simple class name PaymentWebViewJS.
        // That is the global name page scripts use to call the bridge.
        getWebView().addJavascriptInterface(
                new PaymentWebViewJS(),
                PaymentWebViewJS.class.getSimpleName()
        );
        super.configureWebView(webView);

        WebSettings settings = getWebView().getSettings();
        // File and content access are turned off. DOM storage stays on for the page's scripts.
        settings.setAllowContentAccess(false);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setDomStorageEnabled(true);

        // History, form data, cache and, below, all cookies are wiped, so nothing from an earlier
        // session reaches this payment page. flush persists the cookie removal.
        webView.clearHistory();
        webView.clearFormData();
        webView.clearCache(true);

        // Page console output goes to the debug log. Returning true marks each message as handled.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                logger.debug("WebView: " + consoleMessage.message());
                return true;
            }
        });
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    /**
     * Skips the default back handling and always goes through finish, so a back press counts as a
     * cancel unless onComplete already ran.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resize mode shrinks the window for the soft keyboard, so form fields stay visible while
        // typing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Missing extras give false for skippable and null for the other three values.
        skippable = getIntent().getBooleanExtra("via.rider.activities.WebPaymentsActivity.EXTRA_WEB_PAYMENT_IS_NEED_TO_CHECK_SKIP", false);
        accessFromScreen = (AccessFromScreenEnum) getIntent().getSerializableExtra("via.rider.activities.WebPaymentsActivity.EXTRA_WEB_ACCESS_FROM");
        billingType = (BillingType) getIntent().getSerializableExtra("via.rider.activities.WebPaymentsActivity.EXTRA_WEB_PAYMENT_BILLING_TYPE");
        stage = getIntent().getStringExtra("via.rider.activities.WebPaymentsActivity.EXTRA_STAGE");
        showSkipButtonIfNeeded();

        // Set last, so isGoBackEnabled stays false until the extras have been read.
        ready = true;
    }

    /**
     * layoutWebViewBelowToolbar runs on every call. The button is added only for skippable true
     * with billingType OPTIONAL. For example, skippable true with a null billingType shows
     * nothing.
     */
    private void showSkipButtonIfNeeded() {
        layoutWebViewBelowToolbar();
        if (skippable && BillingType.OPTIONAL.equals(billingType)) {
            setupToolbarButton(getResources().getString(R.string.skip), this::onSkipClicked);
            setToolbarButtonEnabled(true);
            setToolbarButtonVisible(true);
        }
    }

    /**
     * When offline, only a connection error dialog appears and the button stays enabled. When
     * online, the button is disabled so it takes no further taps, progress is shown, and the
     * listener receives a result with null payment data and the skip flag set to true. This path
     * does not call finish.
     */
    private void onSkipClicked(View view) {
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionErrorWithListener(this, null);
        } else {
            setToolbarButtonEnabled(false);
            showProgressOnUiThread(true);
            AnalyticsLogger.track(new SkipPaymentAnalyticsEvent());
            ServiceLocator.getInstance().getWebPaymentListener().onPaymentResult(
                    this,
                    null,
                    null,
                    true,
                    progressLayout,
                    null);
        }
    }

    @NonNull
    @Override
    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {
            // Set when shouldOverrideUrlLoading lets the WebView load the URL itself.
            private boolean handledByWebView;

            // Progress stays visible only if another override set the flag after this page
            // started, meaning a redirect is pending. Otherwise progress is hidden.
            @Override
            public void onPageFinished(final WebView view, final String url) {
                setUpdatedWebViewUrl(url);
                super.onPageFinished(view, url);
                if (!handledByWebView) {
                    showProgressOnUiThread(false);
                }
                logger.info("Web payments finished: " + url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Every page start updates the URL. Pages started by such a navigation skip the
                // keyboard hide and the log. The flag is reset below, so only the next override
                // sets it again.
                setUpdatedWebViewUrl(url);
                if (!handledByWebView) {
                    KeyboardUtils.hideKeyboard(view.getContext());
                    logger.info("Web payments page started: " + url);
                }
                // Shown on every page start, whatever the flag says.
                showProgressOnUiThread(true);
                handledByWebView = false;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                final CharSequence description = (error != null) ? error.getDescription() : null;
                showProgressOnUiThread(false);
                logger.warning("Web payments onReceivedError" + (description != null ? description : ""));
                if (request.isForMainFrame()) {
                    Uri uri = request.getUrl();
                    logWebViewError(uri, description != null ? description.toString() : null);
                }
            }

            // Available from API 23. It only logs and hides progress; no result is sent and the
            // screen stays open.
            @RequiresApi(api = 23)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                showProgressOnUiThread(false);
                logger.warning("Web payments onReceivedHttpError " + errorResponse);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                logger.info("shouldOverrideUrlLoading: " + request.getUrl());
                List<String> listReadyScheme = Arrays.asList("http",  "https", "file");
                if (listReadyScheme.contains(request.getUrl().getScheme())) {
                    handledByWebView = true;
                    return super.shouldOverrideUrlLoading(view, request);
                } else {  // open in intent
                    Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                    Context context = view.getContext();
                    // From Android 11 on, FLAG_ACTIVITY_REQUIRE_NON_BROWSER makes startActivity
                    // throw ActivityNotFoundException when only a browser could handle the URL.
                    // That exception is caught and logged, so the link goes nowhere.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        try {
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER);
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            logger.warning("App not found with scheme " + request.getUrl().getScheme());
                        }
                    } else {
                        // Before Android 11, the intent starts only if some activity resolves it.
                        // Otherwise the link is silently dropped.
                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(intent);
                        }
                    }
                }
                return true;
            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button also goes through finish, so it counts as a cancel unless
        // completed is set.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public class PaymentWebViewJS implements WebPaymentJsBridge {

        @Override
        public ArrayList<String> getAllowedJavaScriptUrlList() {
            return WebPaymentsActivity.this.getAllowedJavaScriptUrlList();
        }

        @Override
        public String getUpdatedWebViewUrl() {
            return WebPaymentsActivity.this.updatedWebViewUrl;
        }

        @JavascriptInterface
        public void onCancel() {
            if (!isAllowedJavaScriptUrl()) return;

            runOnUiThread(WebPaymentsActivity.this::finish);
        }

        @JavascriptInterface
        public void onComplete(String nonce, int paymentMethodType, String analyticsAttributes) {
            if (!isAllowedJavaScriptUrl()) return;

            ready = false;
            completed = true;
            runOnUiThread(() -> {
                showProgressOnUiThread(true);
                logger.info("JavascriptInterface onComplete called, nonce: " + (nonce != null ? "<redacted>" : null) + " ,paymentMethodType: " + paymentMethodType + " ,analyticsAttributes: " + analyticsAttributes);
                ServiceLocator.getInstance()
                        .getWebPaymentListener()
                        .onPaymentResult(WebPaymentsActivity.this,
                                nonce,
                                Integer.toString(paymentMethodType),
                                false,
                                progressLayout,
                                analyticsAttributes);
                finish();
            });
        }

        @JavascriptInterface
        public void onError(boolean showError, String error) {
            if (!isAllowedJavaScriptUrl()) return;

            logger.warning("JavascriptInterface onError called, error: " + error);

            if (showError) {
                runOnUiThread(() -> DialogUtils.showAlert(WebPaymentsActivity.this, error));
            }
        }

        @SuppressWarnings("unchecked")
        @JavascriptInterface
        public void onEvent(String analyticsAttributes) {
            if (!isAllowedJavaScriptUrl()) {
                return;
            }

            logger.info("JavascriptInterface onEvent called, analyticsAttr: " + analyticsAttributes);
            if (!TextUtils.isEmpty(analyticsAttributes)) {
                Type analyticsEventType = new TypeToken<Map<String, Map<String, String>>>(){}.getType();
                try {
                    Map<String, Map<String, String>> analyticsAttr = new Gson().fromJson(analyticsAttributes, analyticsEventType);
                    Set<Map.Entry<String, Map<String, String>>> entries = analyticsAttr.entrySet();
                    for (Map.Entry<String, Map<String, String>> eventData: entries) {
                        Map<String, String> eventAttributes = eventData.getValue();

                        eventAttributes.put("web_pm", "Yes");
                        eventAttributes.put("origin", "Billing");
                        eventAttributes.put("access_from_screen", accessFromScreen.getValue());
                        eventAttributes.put("profile_type", AnalyticsUtils.getProfileType());

                        AnalyticsEntryPoint.get().analyticsTracker()
                                .track(new WebPaymentEventAnalyticsEvent(eventData.getKey(), eventAttributes));
                    }
                } catch (Exception e) {
                    logger.warning("onEvent exception", e);
                }
            }
        }

        @JavascriptInterface
        public void onLoading(boolean loading) {
            if (!isAllowedJavaScriptUrl()) return;

            logger.info("JavascriptInterface onLoading called, isLoading: " + loading);
            runOnUiThread(() -> showProgressOnUiThread(loading));
        }

    }
}
