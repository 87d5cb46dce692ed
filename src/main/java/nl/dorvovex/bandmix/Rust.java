/*
 * Native only, like ConnectionService: each call hands the WebView id, page URL and message to
 * native code.
 */
package nl.dorvovex.bandmix;

/// Entry point of the Rust code for IPC messages.
public final class Rust {
    public static native void ipc(String webViewId, String url, String message);
}
