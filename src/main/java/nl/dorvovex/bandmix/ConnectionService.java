/*
 * The only member is native, so calling it before its native library is loaded throws
 * UnsatisfiedLinkError.
 */
package nl.dorvovex.bandmix;

/// Hands the network state to the Rust code.
public final class ConnectionService {
    public static native void nativeNetworkState(int address, boolean internet, long internetHandle, long wifiHandle);
}
