/*
 * Builds the one screen in code: a RustWebView with id "main", a client that records its page URL,
 * and an Ipc object holding both, exposed to page scripts under the name ipc.
 */
package nl.dorvovex.bandmix;

import android.app.Activity;
import android.os.Bundle;

/// The launcher activity: shows the WebView whose page talks to the Rust code through Ipc.
public final class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RustWebView webView = new RustWebView(this, "main");
        RustWebViewClient client = new RustWebViewClient();
        webView.setWebViewClient(client);
        // Without JavaScript, page scripts could never reach the ipc interface.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new Ipc(webView, client), "ipc");
        setContentView(webView);
    }
}
