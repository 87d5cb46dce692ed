/*
 * Appends every call to a static list that is never cleared.
 */
package nl.dorvovex.bandmix;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/// Stand-in for the native (Rust) core's IPC entry point: records each message with its WebView id and URL.
@Implements(Rust.class)
public class ShadowRust {

    public static final List<String> messages = new ArrayList<>();

    @Implementation
    protected static void ipc(String webViewId, String url, String message) {
        messages.add(webViewId + " " + url + " " + message);
    }
}
