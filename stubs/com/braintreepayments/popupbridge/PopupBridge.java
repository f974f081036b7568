// Stand-in for Braintree PopupBridge (com.braintreepayments.api:popup-bridge), which Maven Central doesn't serve.
// As the library does: gives the page's JavaScript a `popupBridge` object whose open(url) shows the URL in a browser;
// when the activity resumes, the page gets window.popupBridge.onComplete(error, payload), with the return deep link's
// path, query items and hash when the activity was reopened through <package>.popupbridge://popupbridgev1/...;
// otherwise the page's onCancel() if it defines one, else onComplete(null, null).
package com.braintreepayments.popupbridge;

import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupBridge implements DefaultLifecycleObserver {
    private static final String POPUP_BRIDGE_NAME = "popupBridge";
    private final FragmentActivity activity;
    private final WebView webView;
    private boolean popupOpen;

    private PopupBridge(FragmentActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    public static PopupBridge newInstance(FragmentActivity activity, WebView webView) {
        PopupBridge bridge = new PopupBridge(activity, webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(bridge, POPUP_BRIDGE_NAME);
        activity.getLifecycle().addObserver(bridge);
        return bridge;
    }

    @JavascriptInterface
    public String getReturnUrlPrefix() {
        return activity.getPackageName() + ".popupbridge://popupbridgev1/";
    }

    @JavascriptInterface
    public void open(String url) {
        popupOpen = true;
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        if (!popupOpen) {
            return;
        }
        popupOpen = false;
        Uri returned = activity.getIntent().getData();
        String payload = null;
        if (returned != null && returned.toString().startsWith(getReturnUrlPrefix())) {
            try {
                JSONObject queryItems = new JSONObject();
                for (String name : returned.getQueryParameterNames()) {
                    queryItems.put(name, returned.getQueryParameter(name));
                }
                payload = new JSONObject().put("path", returned.getPath()).put("queryItems", queryItems)
                        .putOpt("hash", returned.getFragment()).toString();
            } catch (JSONException e) {
                payload = null;
            }
        }
        String js = "window." + POPUP_BRIDGE_NAME + ".onComplete(null, " + payload + ");";
        if (payload == null) {
            js = "if (typeof window." + POPUP_BRIDGE_NAME + ".onCancel === 'function') { window." + POPUP_BRIDGE_NAME
                    + ".onCancel(); } else { " + js + " }";
        }
        webView.evaluateJavascript(js, null);
    }
}
