/*
 * Runs BandNetwork on a device whose ConnectivityManager refuses every process bind, and checks
 * that the failure shows as an error in the status JSON, that native code gets an empty state, and
 * that losing the wifi clears the error.
 */
package nl.dorvovex.bandmix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BindFailureTest.RefusingBind.class)
public class BindFailureTest {
    /** A device that refuses to bind the process to any network. */
    @Implements(ConnectivityManager.class)
    public static class RefusingBind extends ShadowConnectivityManager {
        /**
         * Static and never reset, so it also counts any bind tried when BandNetwork started,
         * before the test body.
         */
        static int binds;

        @Implementation
        @Override
        protected boolean bindProcessToNetwork(Network network) {
            binds++;
            return false;
        }
    }

    @Test
    public void aRefusedBindIsReportedRetriedAndClearedWhenTheWifiIsLost() {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        Network wifi = BandNetwork.INSTANCE.getWifi();
        LinkProperties links = new LinkProperties();
        links.addLinkAddress(new LinkAddress("192.0.2.7/24"));
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onLinkPropertiesChanged(wifi, links);
        }
        // Two refused binds in all: the bind is tried again after the first refusal instead of
        // being given up.
        assertEquals(2, RefusingBind.binds);
        assertEquals("{\"wifi\":true,\"lan_bound\":false,\"validated_internet\":false,\"error\":"
                + "\"De wifi-verbinding kon niet worden gebruikt. Verbind opnieuw met de bandwifi.\"}",
                BandNetwork.INSTANCE.status());
        // The field starts empty, so this proves a state was published: zero address and handles,
        // no internet, because the wifi never got bound.
        assertEquals("0,false,0,0", ShadowConnectionService.state);

        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onLost(wifi);
        }
        // onLost clears the error as well as the wifi flag.
        assertEquals("{\"wifi\":false,\"lan_bound\":false,\"validated_internet\":false,\"error\":null}",
                BandNetwork.INSTANCE.status());
    }
}
