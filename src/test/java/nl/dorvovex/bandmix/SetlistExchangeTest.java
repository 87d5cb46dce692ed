/*
 * Checks both directions of the exchange with the setlist app: bridge calls return its replies
 * only when it is installed with bandmix's certificate and owns the bridge authority, and
 * bandmix's local provider gives the setlist package its files, refusing other callers, methods
 * and unusable files.
 */
package nl.dorvovex.bandmix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.Signature;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import nl.dorvovex.setlist.SetlistApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetlistExchangeTest {
    /**
     * Bridge method names, in the same order as the calls in bridgeCalls, so results compare
     * position by position.
     */
    private static final String[] METHODS = {"joop-native", "local-song", "onboarding", "suite-profile", "gateway-status"};
    /**
     * What each bridge call returns when it gets no usable reply.
     */
    private static final String[] NOTHING = {"{}", "{}", "{}", "{}", "{}"};

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void holdValues() {
        // Each method gets a distinct reply, so an answer routed to the wrong call would show.
        for (String method : METHODS) {
            SetlistApp.values.put(method, "{\"from\":\"" + method + "\"}");
        }
    }

    private static String[] bridgeCalls() {
        BandNetwork network = BandNetwork.INSTANCE;
        return new String[] {network.nativeJoopConfig(), network.nativeSetlistEndpoint(),
                network.nativeSetlistOnboardingEndpoint(), network.nativeSuiteProfile(), network.passiveGatewayStatus()};
    }

    @Test
    public void bridgeCallsReturnWhatTheSetlistAppHolds() {
        SetlistApp.install(context, SetlistApp.BANDMIX_CERTIFICATE, SetlistApp.PACKAGE);
        assertArrayEquals(Arrays.stream(METHODS).map(SetlistApp.values::get).toArray(), bridgeCalls());
    }

    @Test
    public void bridgeCallsAnswerEmptyUnlessTheSetlistAppIsTrustedAndReplies() {
        assertArrayEquals("not installed", NOTHING, bridgeCalls());
        SetlistApp.install(context, new Signature("07e4"), SetlistApp.PACKAGE);
        assertArrayEquals("another certificate", NOTHING, bridgeCalls());
        // Right certificate, but the bridge authority sits in a different package, which must also
        // be rejected.
        SetlistApp.install(context, SetlistApp.BANDMIX_CERTIFICATE, "com.example.other");
        assertArrayEquals("authority of another package", NOTHING, bridgeCalls());
        SetlistApp.install(context, SetlistApp.BANDMIX_CERTIFICATE, SetlistApp.PACKAGE);
        // The bridge now answers with an empty Bundle, lacking the key each call reads.
        SetlistApp.values.clear();
        assertArrayEquals("reply without the key", NOTHING, bridgeCalls());
    }

    @Test
    public void localProviderGivesTheSetlistAppItsFiles() throws Exception {
        File data = new File(context.getApplicationInfo().dataDir);
        // Exactly 2048 characters is accepted; 2049 is rejected in the last test.
        Files.writeString(new File(data, "joop-local.json").toPath(), "x".repeat(2048));
        Files.writeString(new File(data, "onboarding-local.json").toPath(), "{\"onboarding\":1}");
        assertEquals("x".repeat(2048), SetlistApp.callBandmix(context, "endpoint").getString("endpoint"));
        // Both methods answer under the same "endpoint" key, each from its own file.
        assertEquals("{\"onboarding\":1}", SetlistApp.callBandmix(context, "onboarding").getString("endpoint"));
    }

    @Test
    public void localProviderRefusesOtherCallersAndMethods() {
        // From bandmix's own resolver, with no setlist calling package, even a known method is
        // refused.
        assertThrows(SecurityException.class, () -> context.getContentResolver()
                .call(Uri.parse("content://nl.dorvovex.bandmix.joop-local"), "endpoint", null, null));
        // The setlist package asking for a method the provider does not serve is refused as well.
        assertThrows(SecurityException.class, () -> SetlistApp.callBandmix(context, "profile"));
    }

    @Test
    public void localProviderAnswersEmptyForAMissingEmptyOrTooLargeFile() throws Exception {
        File file = new File(context.getApplicationInfo().dataDir, "joop-local.json");
        // Missing, empty and 2049-character files all give an empty Bundle rather than an
        // exception.
        assertTrue("missing", SetlistApp.callBandmix(context, "endpoint").isEmpty());
        Files.writeString(file.toPath(), "");
        assertTrue("empty", SetlistApp.callBandmix(context, "endpoint").isEmpty());
        Files.writeString(file.toPath(), "x".repeat(2049));
        assertTrue("too large", SetlistApp.callBandmix(context, "endpoint").isEmpty());
    }
}
