/*
 * Shows a web page chosen by the caller in a WebView with JavaScript, DOM storage and file access
 * turned on, and lets pages open the system file picker. configureWebView installs a chrome client
 * that keeps the page's pending callback in fileChooserCallback and starts a picker with request
 * code 1024. onActivityResult later answers that callback and clears it. The WebViewClient shows
 * the progress indicator while a page loads, logs URLs with query values hidden, and reports
 * main-frame errors through logWebViewError. It also sends deep links to other apps and main-frame
 * PDF links to a dialog instead of loading them.
 */
package via.rider.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import via.rider.features.dialog.PdfOpenExternalBrowserDialog;
import via.rider.frontend.interceptors.RiderLoggingInterceptorConfig;
import via.rider.infra.logging.ViaLogger;
import via.rider.util.ExternalAppLauncher;
import via.rider.util.TextFormatUtils;
import via.rider.util.UrlUtilsKt;

public class GenericWebViewActivity extends BaseWebViewActivity {
    private static final ViaLogger logger = ViaLogger.getLogger(GenericWebViewActivity.class);
    /**
     * Holds the WebView's file-picker callback between onShowFileChooser and onActivityResult. It
     * is null when no picker is pending, and it is set to null after being answered so one result
     * is never delivered twice.
     */
    public ValueCallback<Uri[]> fileChooserCallback;

    /**
     * Builds the launch intent, storing urlToLoad under the EXTRA_URL_TO_LOAD key with the
     * BaseWebViewActivity prefix.
     */
    public static Intent createIntent(final Context context, final String urlToLoad) {
        final Intent intent = new Intent(context, GenericWebViewActivity.class);
        intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", urlToLoad);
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
        // Runs after super so these two settings win over anything the base configuration sets for
        // them.
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                logger.debug("GenericWeb: show file chooser");

                // If an earlier request is still pending, it is answered with null, which cancels
                // it, before the new callback replaces it. Without this the page that asked first
                // would wait forever.
                ValueCallback<Uri[]> fileChooserCallback = GenericWebViewActivity.this.fileChooserCallback;
                if (fileChooserCallback != null) {
                    fileChooserCallback.onReceiveValue(null);
                    GenericWebViewActivity.this.fileChooserCallback = null;
                }
                GenericWebViewActivity.this.fileChooserCallback = filePathCallback;
                try {
                    Intent intent = fileChooserParams.createIntent();
                    // Setting EXTRA_LOCAL_ONLY to false lets the picker also offer documents that
                    // are not stored on the device.
                    intent.putExtra(Intent.EXTRA_LOCAL_ONLY, false);
                    // 1024 is the request code of the file chooser result
                    GenericWebViewActivity.this.startActivityForResult(intent, 1024);
                    return true;
                } catch (ActivityNotFoundException exception) {
                    GenericWebViewActivity.this.fileChooserCallback = null;
                    return false;
                }
            }
        });
    }

    @Override
    protected @NonNull WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The indicator shown here is hidden again in onPageFinished.
                setProgressVisible(true);
                // The URL goes through hideQueryValues with the configured values before it is
                // logged, so those query values do not reach the log.
                logger.debug("GenericWeb: page started: " + TextFormatUtils.hideQueryValues(url, RiderLoggingInterceptorConfig.getValuesForHide()));
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Records the URL the page actually ended on, for example after a redirect, before
                // the base handling runs.
                setUpdatedWebViewUrl(url);
                super.onPageFinished(view, url);
                setProgressVisible(false);
                logger.debug("GenericWeb: page finished: " + TextFormatUtils.hideQueryValues(url, RiderLoggingInterceptorConfig.getValuesForHide()));
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                // The error may be null. Its description then becomes an empty string in the log
                // line and null for logWebViewError.
                final CharSequence errorDescription = error == null ? null : error.getDescription();
                logger.warning("GenericWeb: onReceivedError " + (errorDescription == null ? "" : errorDescription));
                // Only main-frame failures reach logWebViewError. Failures of subresources such as
                // images or scripts are only logged here.
                if (request.isForMainFrame()) {
                    logWebViewError(request.getUrl(), errorDescription == null ? null : errorDescription.toString());
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                final String url = request.getUrl().toString();
                // A URL that ExternalAppLauncher opens as a deep link closes this screen.
                // Returning true keeps the WebView from loading it as well.
                if (ExternalAppLauncher.openDeepLink(GenericWebViewActivity.this, url)) {
                    finish();
                    return true;
                } else if (request.isForMainFrame() && UrlUtilsKt.isPdfUrl(url)) {
                    PdfOpenExternalBrowserDialog.show(GenericWebViewActivity.this, url);
                    return true;
                } else {
                    return false;
                }
            }
        };
    }

    @Nullable
    @Override
    protected String getWebViewType() {
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results for other request codes are left to super. parseResult turns the picker result
        // into a Uri array, or null on cancel, and that value answers the pending callback.
        if (requestCode == 1024) {
            logger.debug("GenericWeb: on show file chooser result");
            if (fileChooserCallback != null) {
                fileChooserCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                fileChooserCallback = null;
            }
        }
    }
}
