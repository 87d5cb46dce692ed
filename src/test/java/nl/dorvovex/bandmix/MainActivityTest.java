/*
 * Opens MainActivity and checks that page messages sent through the Ipc object reach native code
 * tagged with the WebView id and the current URL.
 */
package nl.dorvovex.bandmix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void pageMessagesReachTheNativeCoreWithTheWebViewIdAndUrl() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setContentView put the RustWebView as the only child of the content frame.
        RustWebView webView = (RustWebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Without this, Robolectric's loadUrl calls no client callbacks and the client would keep
        // a null URL.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        webView.loadUrl("https://band.test/mix");
        shadowOf(Looper.getMainLooper()).idle();

        Ipc ipc = (Ipc) shadowOf(webView).getJavascriptInterface("ipc");
        ipc.postMessage("one");
        // A null message must be dropped: the list below holds only the two strings.
        ipc.postMessage(null);
        ipc.postMessage("two");
        assertEquals(List.of("main https://band.test/mix one", "main https://band.test/mix two"), ShadowRust.messages);
    }
}
