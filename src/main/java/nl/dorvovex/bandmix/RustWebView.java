/*
 * Adds one immutable id to a plain WebView; MainActivity passes "main", which reaches native code
 * as the first part of each IPC message.
 */
package nl.dorvovex.bandmix;

import android.content.Context;
import android.webkit.WebView;

/// A WebView with the id that the Rust code knows it by.
public final class RustWebView extends WebView {

    private final String id;

    public RustWebView(Context context, String id) {
        super(context);
        this.id = id;
    }

    public String getWebViewId() {
        return this.id;
    }
}
