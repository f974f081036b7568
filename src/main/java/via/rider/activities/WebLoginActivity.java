/*
 * Runs a web sign-in inside a WebView and turns its result into either a new-rider sign-up or an
 * existing-rider session. The WebViewClient watches page loads for URLs starting with the
 * configured redirect URL. Non-SAML flows then re-request that URL with OkHttp on a background
 * scheduler and read the account JSON from a response header. SAML flows use JavaScript to pass
 * the page's first pre block to HtmlBridge, which parses it instead. Either path yields
 * RiderAccountData, which opens the map, opens sign-up, or shows an error that closes the screen.
 * loginDisposable holds the latest background job.
 */
package via.rider.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zendesk.util.StringUtils;

import hinwech.neumunster.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Single;

import java.io.IOException;
import java.util.Collections;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsEvent;
import via.rider.frontend.entity.ride.Error;
import via.rider.frontend.entity.weblogin.ExistingRiderAccount;
import via.rider.frontend.entity.weblogin.NewRiderAccount;
import via.rider.frontend.entity.weblogin.RiderAccountData;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButton;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.Optional;
import via.rider.model.ProfileDeeplink;
import via.rider.model.ProposalDeeplink;
import via.rider.model.viewModel.ViewModelKeyMapper;

/**
 * @see BaseWebViewActivity
 */
public class WebLoginActivity extends BaseWebViewActivity {

    private static final ViaLogger logger = ViaLogger.getLogger(WebLoginActivity.class);

    private static final String EXTRA_INTEGRATION_NAME = "via.rider.activities.WebLoginActivity.EXTRA_INTEGRATION_NAME";
    private static final String EXTRA_INTEGRATION_TYPE = "via.rider.activities.WebLoginActivity.EXTRA_INTEGRATION_TYPE";

    /**
     * Replaced by each new redirect fetch or HTML parse, and disposed in onDestroy.
     */
    private io.reactivex.disposables.Disposable loginDisposable;
    /**
     * Assigned in onCreate; it shows the error announcements, records an existing-rider login and
     * tracks login success.
     */
    private ViewModelKeyMapper loginViewModel;

    /**
     * Integration name reported with success tracking; null when the starting intent has no such
     * extra.
     */
    private String getIntegrationName() {
        return getIntent().getStringExtra(EXTRA_INTEGRATION_NAME);
    }

    /** The web integration type (e.g. "SAML") the login came through, reported with the login event. */
    private String getAnalyticsEntryPoint() {
        return getIntent().getStringExtra(EXTRA_INTEGRATION_TYPE);
    }

    @Nullable
    private static RiderAccountData parseRiderAccountData(@NonNull final String accountData) throws IOException {
        try {
            return new ObjectMapper()
                    .disable(DeserializationFeature.READ_ENUMS_USING_TO_STRING)
                    .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                    .readValue(accountData, RiderAccountData.class);
        } catch (Exception e) {
            logger.warning("Failed to parse RiderAccountData", e);
            return null;
        }
    }

    @Override
    protected boolean isGoBackEnabled() {
        return false;
    }

    @Override
    @Nullable
    protected String getWebViewType() {
        return null;
    }

    @Override
    protected boolean isJavaScriptEnabled() {
        return true;
    }

    private boolean isResponseMode() {
        return getIntent().getBooleanExtra("via.rider.activities.BaseWebViewActivity.EXTRA_RESPONSE_MODE", false);
    }

    private boolean matchesRedirectUrl(final String url) {
        // Case-insensitive prefix match, so case differences are ignored and anything may follow
        // the prefix, such as a query string. An empty or missing URL, or a missing redirect URL,
        // never matches.
        final String redirectUrl = getIntent().getStringExtra("via.rider.activities.BaseWebViewActivity.EXTRA_REDIRECT_URL");
        final boolean result = !TextUtils.isEmpty(url) && !TextUtils.isEmpty(redirectUrl) &&
                url.toLowerCase(Locale.US).startsWith(redirectUrl.toLowerCase(Locale.US));
        if (result) {
            logger.debug("Found redirect url: " + url);
        }
        return result;
    }

    /**
     * The server announcement is used only when it has a title or body; otherwise (also for a
     * null error) a generic SSO error with one OK button is shown.
     */
    private void showError(@Nullable final Error error) {
            // In both branches a callback that finishes the activity is passed along with the
            // announcement, so closing the error also leaves this screen.
            if (error != null && error.getAnnouncement() != null &&
                    (!StringUtils.isEmpty(error.getAnnouncement().getTitle()) ||
                            !StringUtils.isEmpty(error.getAnnouncement().getBody()))) {
                loginViewModel.showErrorAnnouncement(error, this, this::closeOnAnnouncement);
            } else {
                final Error apiError = new Error(new Announcement("0",
                        getString(R.string.sso_login_error_body),
                        Collections.singletonList(new AnnouncementButton(getString(R.string.ok), AnnouncementButtonAction.OK, null)),
                        "", getString(R.string.sso_login_error_title), true, null));
                loginViewModel.showErrorAnnouncement(apiError, this, this::closeOnError);
            }
    }

    private void closeOnError(final Object result) {
            finish();
    }
    private void closeOnAnnouncement(final Object result) {
            finish();
    }

    /**
     * Existing rider: stops the page, records the login, opens the map, and then tracks a success
     * that is not a new user, tagged "manual".
     */
    private void onExistingAccount(@NonNull final ExistingRiderAccount accountData) {
        logger.debug("WebLogin: onExistingUser");
        stopLoadingIndicator();
        loginViewModel.onExistingRiderLogin(this, accountData);
        final Intent intent = new Intent(this, MapActivityKt.class);
        // NEW_TASK together with CLEAR_TASK clears every activity in the task, this one included,
        // before the map starts, which is why this path never calls finish.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // A pending proposal deep link from the starting intent is carried over to the map screen
        // unchanged.
        if (getIntent() != null && getIntent().hasExtra("proposal_deeplink_extra")) {
            intent.putExtra("proposal_deeplink_extra", (ProposalDeeplink) getIntent().getParcelableExtra("proposal_deeplink_extra"));
        }

        startActivityWithAnimation(intent);

        loginViewModel.trackLoginSuccess(false, "manual", getIntegrationName(), getAnalyticsEntryPoint());
    }

    /**
     * New rider: passes the external login details, the missing-details message and a prefilled
     * profile to sign-up, tracks a new-user success tagged "signup", and finishes this screen.
     */
    private void onNewAccount(@NonNull final NewRiderAccount accountData) {
        logger.debug("WebLogin: onNewUser");
        stopLoadingIndicator();

        final Intent intent = new Intent(this, SignUpActivity.class);
        intent.putExtra("external_login_details_extra", accountData.getExternalLoginDetails());
        intent.putExtra("missing_details_message", accountData.getMissingDetailsMessage());
        intent.putExtra("is_idm_login_extra", true);
        intent.putExtra("via.rider.activities.SignUpActivity.EXTRA_ENTRY_POINT", LoginScreenImpressionAnalyticsEvent.LoginScreenEntryPoint.LoginScreen);
        intent.putExtra("overrideBlockSignup", accountData.getOverrideBlockSignup());
        // The profile deep link gets a random UUID and an empty string in the two arguments
        // between email and country code.
        intent.putExtra("profile_deeplink_extra", new ProfileDeeplink(accountData.getFirstName(),
                accountData.getLastName(), accountData.getPhoneNumber(), accountData.getEmail(),
                UUID.randomUUID().toString(), "", accountData.getCountryCode()));
        startActivityWithAnimation(intent);

        loginViewModel.trackLoginSuccess(true, "signup", getIntegrationName(), getAnalyticsEntryPoint());

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setProgressVisible(false);
        loginViewModel = new ViewModelProvider(this).get(ViewModelKeyMapper.class);
        // Run automatic login
        if (isSsoLoginResult) {
            fetchAccountFromRedirect(getIntent().getData().toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops a pending fetch or parse from delivering its result, so no handler runs
        // against a destroyed activity.
        if (loginDisposable != null) {
            loginDisposable.dispose();
            loginDisposable = null;
        }
    }

    private void stopLoadingIndicator() {
        logger.debug("WebLogin: stop loading web page");
        // Routed through the main thread because WebView methods must be called there.
        ActivityUtil.runOnMainThread(this::stopWebLoading);
    }

    private void stopWebLoading() {
        getWebView().stopLoading();
    }

    /**
     * Expects the whole text to be a JSON object with an "X-rider-account-data" object member, and
     * returns that member re-serialized; empty input yields null. Any JSON error is logged and
     * rethrown as IllegalStateException, which the Single delivers to handleParseError.
     */
    private String parseAccountFromHtml(@NonNull final String html) {
        logger.debug("WebLogin: parsing page content");
        try {
            String result = null;
            if (!TextUtils.isEmpty(html)) {
                JSONObject jsonObject = new JSONObject(html);
                result = jsonObject.getJSONObject("X-rider-account-data").toString();
            }
            return result;
        } catch (Exception e) {
            logger.warning("WebLogin: error, " + Log.getStackTraceString(e), e);
            throw new IllegalStateException(e);
        }
    }

    private void handleRequestUrl(final WebResourceRequest request) {
        if (request != null && request.getUrl() != null) {
            fetchAccountFromRedirect(request.getUrl().toString());
        }
    }

    /**
     * Called from HtmlBridge on the JavaScript-interface thread. It hides the page, parses on
     * RxJava's single-thread scheduler, and handles the result on the main thread.
     */
    private void fetchAccountFromHtml(final String html) {
        ActivityUtil.runOnMainThread(this::hideWebView);
        loginDisposable = Single.fromCallable(() -> parseAccountDataOptional(html))
                .subscribeOn(io.reactivex.schedulers.Schedulers.single())
        .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleParsedAccount,
                        this::handleParseError);
    }

    private void hideWebView() {
        getWebView().setVisibility(View.INVISIBLE);
    }

    /**
     * Wraps a possible null in Optional because an RxJava Single cannot emit null.
     */
    private Optional<String> parseAccountDataOptional(final String html) throws Exception {
        return Optional.ofNullable(parseAccountFromHtml(html));
    }

    /**
     * Two-step parse: the extracted JSON string is decoded into RiderAccountData here on the main
     * thread. An empty Optional or an empty string is left alone, while a string that will not
     * decode shows the generic error.
     */
    private void handleParsedAccount(final Optional<String> accountDataOpt) throws Exception {
        if (accountDataOpt.isPresent()) {
            final String accountDataJson = accountDataOpt.get();
            if (!TextUtils.isEmpty(accountDataJson)) {
                final RiderAccountData accountData = parseRiderAccountData(accountDataJson);
                if (accountData != null) {
                    if (accountData.getExistingRiderAccount() != null) {
                        onExistingAccount(accountData.getExistingRiderAccount());
                    } else if (accountData.getNewRiderAccount() != null) {
                        onNewAccount(accountData.getNewRiderAccount());
                    } else {
                        // The payload decoded but holds neither account kind, so the server error
                        // it carries is shown (or the generic one, if it has no announcement
                        // text).
                        showError(accountData.getError());
                    }
                } else {
                    showError(null);
                }
            }
        }
    }

    private void handleParseError(Throwable throwable) throws Exception {
        showError(null);
    }

    @Nullable
    private RiderAccountData fetchRiderAccountData(@NonNull final String authorizeEndpoint) {
        logger.debug("WebLogin: requesting " + authorizeEndpoint);
        try {
            final Request.Builder requestBuilder = new Request.Builder().url(authorizeEndpoint);
            final OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(30L, TimeUnit.SECONDS)
                    .writeTimeout(30L, TimeUnit.SECONDS)
                    .readTimeout(30L, TimeUnit.SECONDS)
                    .build();
            final Call call = okHttpClient.newCall(requestBuilder.build());
            // Blocking call, which is why fetchAccountFromRedirect runs this on a background
            // scheduler.
            final Response response = call.execute();
            if (response != null && response.body() != null) {
                logger.debug("WebLogin: response: " + response.request().url() +
                        "\ncode = " + response.code());
                response.body().close();
                final String header = response.header("X-rider-account-data", "");
                return !TextUtils.isEmpty(header) ? parseRiderAccountData(header) : null;
            }
        } catch (IOException e) {
            logger.warning("WebLogin: error, " + Log.getStackTraceString(e), e);
        }
        return null;
    }

    /**
     * Shared entry for redirects coming from onCreate, the WebView client and handleRequestUrl;
     * URLs not starting with the redirect URL are ignored.
     */
    private void fetchAccountFromRedirect(final String url) {
        if (matchesRedirectUrl(url)) {
            String authorizeEndpoint = url;
            // Response mode moves the result out of the fragment: every '#' becomes '?', so
            // '#code=1&state=2' is sent as the query '?code=1&state=2'. The server never receives
            // a URL fragment in an HTTP request.
            if (isResponseMode()) {
                authorizeEndpoint = authorizeEndpoint.replace("#", "?");
                setProgressVisible(true);
            }
            ActivityUtil.runOnMainThread(this::hideWebViewForLoading);
            // Copied into a final local because the lambda below can capture only effectively
            // final variables.
            String finalAuthorizeEndpoint = authorizeEndpoint;
            loginDisposable = Single.fromCallable(() -> fetchAccountOptional(finalAuthorizeEndpoint))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.single()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::handleFetchedAccount, this::handleFetchError);
        }
    }

    private void hideWebViewForLoading() {
        getWebView().setVisibility(View.INVISIBLE);
    }

    private Optional<RiderAccountData> fetchAccountOptional(String url) throws Exception {
        return Optional.ofNullable(fetchRiderAccountData(url));
    }

    /**
     * An empty Optional, from a network failure, a missing header or bad JSON, shows the generic
     * error. Otherwise an existing account is checked before a new one.
     */
    private void handleFetchedAccount(Optional<RiderAccountData> accountDataOpt) throws Exception {
        if (accountDataOpt.isPresent()) {
            if (accountDataOpt.get().getExistingRiderAccount() != null) {
                onExistingAccount(accountDataOpt.get().getExistingRiderAccount());
            } else if (accountDataOpt.get().getNewRiderAccount() != null) {
                onNewAccount(accountDataOpt.get().getNewRiderAccount());
            } else {
                showError(accountDataOpt.get().getError());
            }
        } else {
            showError(null);
        }
    }

    private void handleFetchError(Throwable throwable) throws Exception {
        showError(null);
    }

    /**
     * Exact, case-sensitive match on the integration type extra. SAML flows read the result from
     * page HTML rather than re-requesting the redirect.
     */
    private boolean isSamlIntegration() {
        return "SAML".equals(getIntent().getStringExtra(EXTRA_INTEGRATION_TYPE));
    }

    @Override
    protected void configureWebView(WebView webView) {
        if (isSamlIntegration()) {
            // Exposes getHTML to page JavaScript as window.HtmlViewer, which onPageFinished calls
            // on the SAML redirect page.
            getWebView().addJavascriptInterface(new HtmlBridge(), "HtmlViewer");
        }
        super.configureWebView(webView);
        final WebSettings webSettings = getWebView().getSettings();
        // DOM storage stays on while content and file access are turned off. Cookies from earlier
        // sessions are removed and the store flushed, so each login starts without stored cookies.
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowContentAccess(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    @NonNull
    @Override
    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                setUpdatedWebViewUrl(url);
                super.onPageFinished(view, url);
                // The prefix check decides what happens. Other pages just hide the spinner. On the
                // redirect page of a SAML flow, the inner HTML of the first pre element is passed
                // to HtmlBridge.getHTML; a non-SAML redirect page does neither.
                if (!matchesRedirectUrl(url)) {
                    WebLoginActivity.this.setProgressVisible(false);
                } else if (isSamlIntegration()) {
                    view.loadUrl("javascript:window.HtmlViewer.getHTML(document.getElementsByTagName('pre')[0].innerHTML);");
                }
                logger.info("Login page finished: " + url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each navigation shows the spinner and dismisses a soft keyboard left open from
                // form entry.
                WebLoginActivity.this.setProgressVisible(true);
                KeyboardUtils.hideKeyboard(view.getContext());
                logger.info("Login page started: " + url);
            }

            @Override
            public void onReceivedError(WebView view,
                                        WebResourceRequest request,
                                        WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures are logged; errors on subresources are ignored.
                if (request.isForMainFrame()) {
                    WebLoginActivity.this.logWebViewError(request.getUrl(),
                            error != null ? Objects.toString(error.getDescription(), null) : null);
                }
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view,
                                                              WebResourceRequest request) {
                // Called off the main thread for every request, subresources included.
                // Non-redirect URLs fall through because fetchAccountFromRedirect checks the
                // prefix, and the response itself is never replaced.
                if (!isSamlIntegration()) {
                    handleRequestUrl(request);
                }
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true stops the WebView from loading the redirect URL itself; the app
                // fetches it instead.
                if (!isSamlIntegration() && request.getUrl() != null
                        && matchesRedirectUrl(request.getUrl().toString())) {
                    logger.info("Login page redirect: " + request.getUrl());
                    handleRequestUrl(request);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // String overload of the same check, for WebView implementations that still call
                // this deprecated variant.
                if (!isSamlIntegration()
                        && matchesRedirectUrl(url)) {
                    logger.info("Login page redirect: " + url);
                    fetchAccountFromRedirect(url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        };
    }

    class HtmlBridge {
        public HtmlBridge() {
        }

        @JavascriptInterface
        public void getHTML(final String html) {
            fetchAccountFromHtml(html);
        }
    }
}
