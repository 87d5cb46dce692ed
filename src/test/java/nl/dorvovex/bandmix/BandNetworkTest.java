/*
 * Drives BandNetwork through Robolectric's ConnectivityManager: checks the wifi chosen at start
 * and the process binding, feeds network callbacks by hand, then reads back the change count, the
 * internet network, the state given to native code and the status JSON.
 */
package nl.dorvovex.bandmix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

/** BandNetwork keeps its first start, so each class that needs its callbacks runs in a JVM of its own. */
@RunWith(RobolectricTestRunner.class)
public class BandNetworkTest {
    @Test
    public void tracksTheBandWifiAndTheInternetFromTheApplication() {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        Network wifi = BandNetwork.INSTANCE.getWifi();
        assertNotNull("the wifi that existed at start is seeded", wifi);
        // BandNetwork has already bound the process to that wifi before the test body runs.
        assertEquals(wifi, manager.getBoundNetworkForProcess());

        int[] changes = {0};
        BandNetwork.INSTANCE.setOnChanged(() -> changes[0]++);
        Network cellular = ShadowNetwork.newInstance(7);
        NetworkCapabilities internet = new NetworkCapabilities.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                .build();
        LinkProperties links = new LinkProperties();
        links.addLinkAddress(new LinkAddress("192.0.2.7/24"));
        // Every registered callback gets the same four events, so the totals below count across
        // all of them.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onAvailable(cellular);
            callback.onCapabilitiesChanged(cellular, internet);
            callback.onLinkPropertiesChanged(wifi, links);
            callback.onCapabilitiesChanged(cellular, internet);
        }

        // Four events per callback give only two change notifications in total.
        assertEquals(2, changes[0]);
        assertEquals(cellular, BandNetwork.INSTANCE.getInternet());
        assertEquals((192 << 24 | 2 << 8 | 7) + ",true," + cellular.getNetworkHandle() + "," + wifi.getNetworkHandle(),
                ShadowConnectionService.state);
        assertEquals("{\"wifi\":true,\"lan_bound\":true,\"validated_internet\":true,\"error\":null}",
                BandNetwork.INSTANCE.status());

        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onLost(wifi);
        }
        // Losing the wifi also unbinds the process, leaving no bound network.
        assertNull("a lost wifi no longer holds the process", manager.getBoundNetworkForProcess());
    }
}
