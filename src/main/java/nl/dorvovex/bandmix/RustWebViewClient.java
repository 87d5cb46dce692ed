/*
 * Takes the URL at page start, not finish, so it changes as soon as a load begins, and is null
 * before any load.
 */
package nl.dorvovex.bandmix;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/// Remembers the URL of the page that the WebView last started to load.
public final class RustWebViewClient extends WebViewClient {

    /**
     * Volatile because onPageStarted runs on the main thread while JavaScript interface calls
     * arrive on a WebView background thread.
     */
    private volatile String currentUrl;

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        this.currentUrl = url;
    }

    public String getCurrentUrl() {
        return this.currentUrl;
    }
}
