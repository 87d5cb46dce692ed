package nl.dorvovex.bandmix;

import android.webkit.JavascriptInterface;

/// Transfers IPC messages to the Rust code.
public final class Ipc {

    private final RustWebView webView;
    private final RustWebViewClient webViewClient;

    public Ipc(RustWebView webView, RustWebViewClient webViewClient) {
        this.webView = webView;
        this.webViewClient = webViewClient;
    }

    public RustWebView getWebView() {
        return this.webView;
    }

    public RustWebViewClient getWebViewClient() {
        return this.webViewClient;
    }

    /**
     * JavaScript calls this on a WebView background thread, not the UI thread; null messages are
     * dropped rather than passed to Rust.
     */
    @JavascriptInterface
    public void postMessage(String message) {
        if (message != null) {
            Rust.ipc(this.webView.getWebViewId(), this.webViewClient.getCurrentUrl(), message);
        }
    }
}
