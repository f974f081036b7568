/*
 * Shows legal pages, such as the privacy policy and terms of use, in a zoomable WebView with
 * JavaScript enabled, and intercepts the links inside them. Static factories build intents that
 * carry a title and a URL. The privacy and terms factories take the title from string resources
 * and the link from LocalRiderConfigurationRepository. The WebViewClient hides the progress
 * indicator when a page finishes and reports main-frame errors. shouldOverrideUrlLoading tests
 * each URL in a fixed order: empty, privacy-policy marker, terms-of-use marker, ".pdf", mailto:,
 * tel:, and otherwise default loading.
 */
package via.rider.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hinwech.neumunster.R;
import via.rider.infra.logging.ViaLogger;
import via.rider.repository.LocalRiderConfigurationRepository;

public class LegalAgreementsWebViewActivity extends BaseWebViewActivity {
    private static final ViaLogger logger = ViaLogger.getLogger(LegalAgreementsWebViewActivity.class);

    /**
     * Puts the title and the URL under the two BaseWebViewActivity-prefixed extra keys.
     */
    public static Intent createIntent(final Context context, final String activityTitle, final String urlToLoad) {
        final Intent intent = new Intent(context, LegalAgreementsWebViewActivity.class);
        intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", activityTitle);
        intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", urlToLoad);
        return intent;
    }

    public static Intent createPrivacyPolicyIntent(Context context, LocalRiderConfigurationRepository localRiderConfigurationRepository) {
        final String activityTitle = context.getResources().getString(R.string.privacy_policy_title);
        return createIntent(context, activityTitle, localRiderConfigurationRepository.getPrivacyPolicyLink());
    }

    public static Intent createTermsOfUseIntent(Context context, LocalRiderConfigurationRepository localRiderConfigurationRepository) {
        final String activityTitle = context.getResources().getString(R.string.terms_of_use_title);
        return createIntent(context, activityTitle, localRiderConfigurationRepository.getTermsOfUseLink());
    }

    /**
     * Builds an ACTION_SEND intent with type message/rfc822, which limits choices to apps that
     * accept email. The CC extra is null when emailCC is null; otherwise it is a one-element
     * array. The intent is only returned, not started.
     */
    public static Intent createEmailIntent(Context context, String emailTo, String subjectEmail, String body, String emailCC) {
        logger.info("Open email");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {emailTo});
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subjectEmail);
        intent.putExtra(Intent.EXTRA_CC, emailCC == null ? null : new String[] {emailCC});
        intent.setType("message/rfc822");

        return intent;
    }

    @Override
    protected boolean isGoBackEnabled() {
        return true;
    }

    @Override
    protected boolean isJavaScriptEnabled() {
        return true;
    }

    @Override
    protected void configureWebView(@NonNull WebView webView) {
        super.configureWebView(webView);
        // Pinch zoom works through the built-in controls, while the on-screen zoom buttons stay
        // hidden.
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setBuiltInZoomControls(true);
    }

    @Override
    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // No onPageStarted override exists here, so this client only hides the progress
                // indicator and never shows it.
                setUpdatedWebViewUrl(url);
                super.onPageFinished(view, url);
                setProgressVisible(false);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Errors that are not for the main frame get no handling beyond super.
                if (request.isForMainFrame()) {
                    final CharSequence errorDescription = error == null ? null : error.getDescription();
                    logWebViewError(request.getUrl(), errorDescription == null ? null : errorDescription.toString());
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // For a null or empty URL, this client is removed from the WebView before default
                // handling. From then on, later navigations in this WebView skip every check
                // below.
                if (TextUtils.isEmpty(url)) {
                    getWebView().setWebViewClient(null);
                    return super.shouldOverrideUrlLoading(view, url);
                }

                if (url.contains("http://app.example/privacy-policy")) {
                    openPrivacyPolicy();
                    return true;
                }

                if (url.contains("http://app.example/terms-of-use")) {
                    openTermsOfUse();
                    return true;
                }

                if (url.contains(".pdf")) {
                    getWebView().loadUrl("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(url));
                    return true;
                }

                // MailTo.parse supplies the recipient, subject, body and CC for the email intent.
                // The method returns true even when no email app exists, so the WebView never
                // tries to load the mailto: URL.
                if (url.startsWith("mailto:")) {
                    MailTo mailTo = MailTo.parse(url);
                    Intent i = createEmailIntent(LegalAgreementsWebViewActivity.this, mailTo.getTo(), mailTo.getSubject(), mailTo.getBody(), mailTo.getCc());
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        logger.info("No app found to send email");
                    }
                    return true;
                }

                // ACTION_DIAL opens the dialer with the number filled in, without placing the
                // call.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        };
    }

    @Nullable
    @Override
    protected String getWebViewType() {
        return null;
    }

    /**
     * Starts a new instance of this activity showing the privacy policy, then finishes this one,
     * so Back does not return to the previous legal page. The link comes from the inherited
     * localRiderConfigurationRepository.
     */
    public void openPrivacyPolicy() {
        logger.info("Open privacy policy");
        final Intent intent = createPrivacyPolicyIntent(this, localRiderConfigurationRepository);
        startActivityWithAnimation(intent);
        finish();
    }

    /**
     * Same pattern as openPrivacyPolicy, for the terms-of-use link and title.
     */
    public void openTermsOfUse() {
        logger.info("Open terms of use");
        final Intent intent = createTermsOfUseIntent(this, localRiderConfigurationRepository);
        startActivityWithAnimation(intent);
        finish();
    }
}
