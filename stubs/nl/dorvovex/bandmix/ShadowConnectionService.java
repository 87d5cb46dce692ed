/*
 * Only the last call is kept, as text; earlier ones are overwritten.
 */
package nl.dorvovex.bandmix;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/// Stand-in for the native (Rust) core's network entry point: records the last state published to it.
@Implements(ConnectionService.class)
public class ShadowConnectionService {

    /** address, internet, internet handle and wifi handle, comma separated; empty before any. */
    public static String state = "";

    @Implementation
    protected static void nativeNetworkState(int address, boolean internet, long internetHandle, long wifiHandle) {
        state = address + "," + internet + "," + internetHandle + "," + wifiHandle;
    }
}
