package com.solnevik;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** The device's WebView: a javascript: URL runs in the page shown, whose URL stays the WebView's URL (Robolectric's would take the script's). */
@Implements(WebView.class)
public class PageWebView extends ShadowWebView {

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        // Read before super.loadUrl, which replaces it with the javascript: URL.
        String page = getUrl();
        super.loadUrl(url, additionalHttpHeaders);
        if (url != null && url.startsWith("javascript:")) {
            // Only originalUrl is put back; the last loaded URL keeps the script, and
            // AppHost.lastUrl reads that one.
            ReflectionHelpers.setField(ShadowWebView.class, this, "originalUrl", page);
        }
    }
}
