/*
 * Base screen that shows a URL from the launching intent in a WebView, with a toolbar and a
 * progress layout. onCreate finds the views and reads the URL and the SSO flag. Unless the screen
 * is an SSO login result, and only when the default server base URL is non-empty, it shows
 * progress and passes loadPage to runWhenReady. loadPage installs the WebViewClient, the
 * JavaScript setting and the bridge object, then loads the URL. The client keeps updatedWebViewUrl
 * on the current page, hides progress when a page finishes and logs main-frame errors. The bridge
 * gives recaptcha data and a cancel action only to pages whose host matches the intent's allowed
 * domain list.
 */
package via.rider.activities;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.graphics.Insets;

import com.braintreepayments.popupbridge.PopupBridge;

import java.util.ArrayList;

import hinwech.neumunster.R;
import via.rider.account.AccountRepository;
import via.rider.analytics.logs.webview.WebViewErrorLog;
import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint;
import via.rider.frontend.interceptors.RiderLoggingInterceptorConfig;
import via.rider.infra.logging.ViaLogger;
import via.rider.interfaces.web.WebViewListener;
import via.rider.interfaces.web.WebViewJsCallbacks;
import via.rider.managers.BaseServerSettings;
import via.rider.util.DialogUtils;
import via.rider.util.TextFormatUtils;

@SuppressLint("JavascriptInterface")
public abstract class BaseWebViewActivity extends ToolbarActivity implements WebViewListener {

    private static final ViaLogger logger = ViaLogger.getLogger(BaseWebViewActivity.class);

    /**
     * Intent extra keys. The URL and SSO flag are read in onCreate, the allowed domains in
     * getAllowedJavaScriptUrlList, the title in getActivityTitle and the type in logWebViewError.
     */
    public static final String EXTRA_URL_TO_LOAD = "via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD";
    public static final String EXTRA_JAVASCRIPT_ALLOWED_DOMAINS = "via.rider.activities.BaseWebViewActivity.EXTRA_JAVASCRIPT_ALLOWED_DOMAINS";
    public static final String EXTRA_IS_SSO_LOGIN_RESULT = "via.rider.activities.BaseWebViewActivity.EXTRA_IS_SSO_LOGIN_RESULT";
    public static final String EXTRA_ACTIVITY_TITLE = "via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE";
    public static final String EXTRA_WEBVIEW_TYPE = "via.rider.activities.BaseWebViewActivity.EXTRA_WEBVIEW_TYPE";
    protected WebView webView;
    protected View progressLayout;
    protected String urlToLoad;
    protected boolean isSsoLoginResult = false;
    /**
     * URL of the page the WebView is on, set when each page starts and finishes. The bridge checks
     * its host before answering a page.
     */
    protected String updatedWebViewUrl;
    protected View activityRootView;
    protected CustomTextView titleView;
    private CustomButton toolbarButton;
    /**
     * Both stay empty until setRecaptchaData is called. clearRecaptchaData resets them to empty.
     */
    private String recaptchaSiteKey = "";
    private String recaptchaResponse = "";

    /**
     * When true, the toolbar home button steps back through the WebView history before it closes
     * the screen.
     */
    protected abstract boolean isGoBackEnabled();
    @Nullable
    protected abstract String getWebViewType();
    protected abstract boolean isJavaScriptEnabled();

    /**
     * The client and bridge are installed before loadUrl so they are in place for the first page.
     * The progress layout is then kept visible until that page finishes.
     */
    private void loadPage() {
        configureWebView(webView);
        // Query values listed by the logging config are masked so they do not reach the log.
        logger.debug("Loading URL: " + TextFormatUtils.hideQueryValues(urlToLoad, RiderLoggingInterceptorConfig.getValuesForHide()));
        webView.loadUrl(urlToLoad);
        onStartLoading();
        PopupBridge.newInstance(this, webView);
    }

    class WebviewJsInterface implements WebViewJsCallbacks {

        public WebviewJsInterface() {
        }

        @Override
        public AccountRepository getAccountRepository() {
            return accountRepository;
        }

        @Override
        public ArrayList<String> getAllowedJavaScriptUrlList() {
            return BaseWebViewActivity.this.getAllowedJavaScriptUrlList();
        }

        @Override
        public String getUpdatedWebViewUrl() {
            return updatedWebViewUrl;
        }

        /**
         * True when the page shown is on one of the domains allowed to use the JavaScript bridge,
         * or on a subdomain of one. Without a page or an allowed list nothing is allowed.
         */
        private boolean isAllowedJavaScriptUrl() {
            String url = getUpdatedWebViewUrl();
            ArrayList<String> allowedDomains = getAllowedJavaScriptUrlList();
            if (TextUtils.isEmpty(url) || allowedDomains == null) {
                return false;
            }
            String host = Uri.parse(url).getHost();
            if (host == null) {
                return false;
            }
            // A host matches a domain exactly or as a subdomain. With allowed "example.com",
            // "pay.example.com" passes through the "." suffix, while "badexample.com" fails
            // because the dot is required.
            for (String domain : allowedDomains) {
                if (host.equals(domain) || host.endsWith("." + domain)) {
                    return true;
                }
            }
            return false;
        }

        @JavascriptInterface
        public String getUrlPrefix() {
            // Not gated by the domain check. It returns the app scheme resource with "://"
            // appended, or an empty result when that resource is empty.
            final String scheme = getString(R.string.string_app_scheme);
            return scheme.isEmpty() ? "" : scheme + "://";
        }

        @JavascriptInterface
        public void onCancel() {
            if(isAllowedJavaScriptUrl()) {
                // Bridge methods are called off the UI thread, so finish is posted to the UI
                // thread. Pages outside the allowed domains are ignored.
                runOnUiThread(() -> finish());
            }
        }

        @JavascriptInterface
        public String getRecaptchaSiteKey() {
            // A page outside the allowed domains gets an empty string instead of the stored key.
            if (isAllowedJavaScriptUrl()) {
                return recaptchaSiteKey;
            }
            return "";
        }

        @JavascriptInterface
        public String getRecaptchaResponse() {
            if (isAllowedJavaScriptUrl()) {
                return recaptchaResponse;
            }
            return "";
        }
    }

    private void setToolbarButtonClickListener(View.OnClickListener clickListener) {
        toolbarButton.setOnClickListener(clickListener);
    }

    @Override
    public void applyWindowInsets(Insets insets) {
        // The top inset pads the toolbar and the bottom inset pads the root view, so content
        // clears the system bars.
        toolbar.setPadding(0, insets.top, 0, 0);
        activityRootView.setPadding(0, 0, 0, insets.bottom);
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.web_content;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    protected boolean canNavigateBack() {
        // False when the WebView is missing or has no history to go back to.
        return getWebView() != null && getWebView().canGoBack();
    }

    @CallSuper
    protected void configureWebView(WebView webView) {
        // Works on the webView field. Overrides must call super so the client, the JavaScript
        // setting and the bridge are still installed.
        this.webView.setWebViewClient(createWebViewClient());

        final WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(isJavaScriptEnabled());

        // The bridge is added whether or not JavaScript is enabled. Its gated methods still check
        // the page host on every call.
        this.webView.addJavascriptInterface(new WebviewJsInterface(), WebviewJsInterface.class.getSimpleName());
    }

    protected void setToolbarButtonEnabled(boolean enabled) {
        toolbarButton.setClickable(enabled);
        toolbarButton.setActivated(enabled);
    }

    protected void layoutWebViewBelowToolbar() {
        // Sizes the progress layout to fill its parent below the toolbar.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        p.addRule(RelativeLayout.BELOW, R.id.toolbar);
        progressLayout.setLayoutParams(p);
    }

    protected String getActivityTitle() { return getIntent().getStringExtra(EXTRA_ACTIVITY_TITLE);}

    protected WebView getWebView() { return webView; }

    /**
     * Creates the WebViewClient used by the WebView. Override to add specific url handling.
     */
    @NonNull
    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Records the new page's URL as soon as it starts, so its scripts are checked against it.
                setUpdatedWebViewUrl(url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                // Stores the finished page's URL, then hides the progress layout shown by
                // onStartLoading.
                setUpdatedWebViewUrl(url);
                super.onPageFinished(view,url);
                setProgressVisible(false);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only failures of the main page are logged; errors for sub-resources such as
                // images or scripts are ignored.
                if (request.isForMainFrame()) {
                    // A missing error or description is logged as a null message.
                    logWebViewError(request.getUrl(), error != null ? (error.getDescription()!= null ? error.getDescription().toString(): null) : null);
                }
            }
        };
    }

    protected void setupToolbarButton(String buttonTitle, View.OnClickListener clickListener) {
        // Must run before setToolbarButtonEnabled, setToolbarButtonText or
        // setToolbarButtonVisible, which use toolbarButton and would fail while it is still unset.
        toolbarButton = findViewById(R.id.toolbar_button);
        setToolbarButtonClickListener(clickListener);
        setToolbarButtonText(buttonTitle);
    }

    /**
     * Called once loadUrl has started the first page: the progress layout shows until that page
     * finishes.
     */
    protected void onStartLoading() {
        setProgressVisible(true);
    }

    protected void setProgressVisible(boolean visible) {
        progressLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void clearRecaptchaData() {
        setRecaptchaData("", "");
    }

    @Override
    public ArrayList<String> getAllowedJavaScriptUrlList() {
        // Null when the extra is absent. The bridge then refuses every gated call.
        return getIntent().hasExtra(EXTRA_JAVASCRIPT_ALLOWED_DOMAINS) ? getIntent().getStringArrayListExtra(EXTRA_JAVASCRIPT_ALLOWED_DOMAINS): null;
    }

    @Override
    public String getUpdatedWebViewUrl() {
        return updatedWebViewUrl;
    }

    protected void showErrorAndFinish(@StringRes int errorMessage) {
        // Hides progress first, then shows the message and closes the screen.
        setProgressVisible(false);
        DialogUtils.showAlert(this, getString(errorMessage));
        finish();
    }

    protected void runWhenReady(@NonNull Runnable action) {
        // Runs the action at once. A subclass can override this to delay the first page load.
        action.run();
    }

    /**
     * Saves recaptcha state data.
     * @param siteKey the recaptcha site key
     * @param response the recaptcha response
     */
    public void setRecaptchaData(@NonNull String siteKey, @NonNull String response) {
        recaptchaSiteKey = siteKey;
        recaptchaResponse = response;
    }

    protected void setToolbarButtonText(String text) {
        toolbarButton.setText(text);
    }

    protected void setToolbarButtonVisible(boolean isVisible) {
        toolbarButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        // A hidden button is also removed from accessibility focus.
        toolbarButton.setImportantForAccessibility(isVisible ?
                View.IMPORTANT_FOR_ACCESSIBILITY_YES : View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    protected void logWebViewError(@Nullable Uri url, @Nullable String errorMessage) {

        // Both the intent's type extra and the subclass's getWebViewType are sent with the error
        // log.
        final String webviewType = getIntent().getStringExtra(EXTRA_WEBVIEW_TYPE);

        // A null URL is logged with an empty URL and protocol.
        final String urlValue = url != null ? url.toString(): "";
        final String protocol = url != null ? url.getScheme(): "";

        AnalyticsEntryPoint.get().analyticsTracker().track(new WebViewErrorLog(webviewType, getWebViewType(), urlValue, protocol, errorMessage));
    }

    public void setUpdatedWebViewUrl(String url){
        updatedWebViewUrl = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView = findViewById(R.id.toolbar_title);
        titleView.setText(getActivityTitle());
        activityRootView = findViewById(R.id.activityRootView);
        progressLayout = findViewById(R.id.progress_layout);
        webView = findViewById(R.id.webview);

        urlToLoad = getIntent().getStringExtra(EXTRA_URL_TO_LOAD);
        final String baseServerUrl = BaseServerSettings.getInstance(this).getDefaultServerBaseUrl();

        isSsoLoginResult = getIntent().getBooleanExtra(EXTRA_IS_SSO_LOGIN_RESULT, false);
        // For an SSO login result nothing is loaded here. Otherwise an empty server base URL
        // closes the screen before any load starts.
        if(!isSsoLoginResult) {
            if (TextUtils.isEmpty(baseServerUrl)) {
                finish();
                return;
            }
            setProgressVisible(true);
            runWhenReady(this::loadPage);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home goes back one page only when the subclass allows it and history exists;
            // otherwise it closes the screen. It returns true either way, so the event is
            // consumed.
            if (isGoBackEnabled() && canNavigateBack()) {
                getWebView().goBack();
            }
            else {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
