/*
 * Follows the device's networks through a connectivity callback and keeps two picks: a wifi
 * network that the whole process is bound to, and a validated internet network. `start` registers
 * the callback once and fills a per-network map; each callback updates that map and reruns
 * `select` under the object's lock. `select` binds or unbinds the process, stores the picks and
 * the wifi IPv4 address, passes them to native code and calls `onChanged` when something changed.
 * Other methods fetch JSON strings from a provider in another package after checking its owner and
 * signature, and return "{}" on any failure.
 */
package nl.dorvovex.bandmix

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import java.net.Inet4Address
import org.json.JSONObject

object BandNetwork {
    /**
     * Set only by `select`. This is the first network in the map with wifi transport, or null.
     */
    @Volatile var wifi: Network? = null
        private set

    /**
     * Set only by `select`. Validated internet is preferred over wifi, and otherwise comes from
     * the first validated network in the map.
     */
    @Volatile var internet: Network? = null
        private set

    private var application: Context? = null
    private var manager: ConnectivityManager? = null
    @Volatile private var bindingError = false

    @Volatile var onChanged: ChangeListener? = null
    /**
     * The wifi IPv4 address packed big-endian into an Int. It is 0 when there is no address or
     * when binding failed.
     */
    @Volatile private var address = 0

    private val networks = mutableMapOf<Network, Facts>()

    data class Facts(
        var capabilities: NetworkCapabilities? = null,
        var links: LinkProperties? = null
    )

    @Synchronized
    fun start(context: Context) {
        // A second call does nothing, so only one callback is ever registered.
        if (manager != null) return
        application = context.applicationContext
        manager = context.getSystemService(ConnectivityManager::class.java)
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // Only adds empty Facts and does not reselect. Without capabilities the network
                // cannot be picked until `onCapabilitiesChanged` arrives.
                synchronized(this@BandNetwork) { networks.getOrPut(network, ::Facts) }
            }

            override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
                synchronized(this@BandNetwork) {
                    networks.getOrPut(network, ::Facts).capabilities = networkCapabilities
                    select()
                }
            }

            override fun onLinkPropertiesChanged(network: Network, properties: LinkProperties) {
                synchronized(this@BandNetwork) {
                    networks.getOrPut(network, ::Facts).links = properties
                    select()
                }
            }

            override fun onLost(network: Network) {
                synchronized(this@BandNetwork) {
                    networks.remove(network)
                    select()
                }
            }
        }
        // With all capabilities cleared, the request matches every network, not just internet
        // ones.
        val request = NetworkRequest.Builder().clearCapabilities().build()
        manager!!.registerNetworkCallback(request, callback)
        // Seeds the map with networks that already exist. Any entry the callback added first is
        // overwritten with current values.
        manager!!.allNetworks.forEach { network ->
            networks[network] = Facts(
                capabilities = manager!!.getNetworkCapabilities(network),
                links = manager!!.getLinkProperties(network)
            )
        }
        select()
    }

    private fun select() {
        // `mutableMapOf` keeps insertion order, so the earliest-seen wifi network wins.
        val wifi = networks.entries.firstOrNull { it.value.capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true }?.key
        val internet = networks.entries.filter {
            val capabilities = it.value.capabilities
            capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true &&
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }.let { candidates ->
            candidates.firstOrNull {
                it.value.capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
            } ?: candidates.firstOrNull()
        }?.key
        val wifiLinks = wifi?.let { networks[it]?.links }
        val localAddress = wifiLinks?.linkAddresses
                ?.map { it.address }
                ?.filterIsInstance<Inet4Address>()
                ?.firstOrNull { !it.isLoopbackAddress && !it.isAnyLocalAddress }
        val nativeAddress = localAddress?.address?.fold(0) { value, part -> (value shl 8) or (part.toInt() and 0xff) } ?: 0
        // Computed before the fields are overwritten, so it compares against the previous pick.
        val changed = wifi != this.wifi || internet != this.internet || nativeAddress != address
        // Binding is retried on every `select` while the last attempt failed, not only when wifi
        // changes.
        if (wifi != null && (wifi != this.wifi || bindingError)) {
            val bound = try {
                (manager ?: throw IllegalStateException("manager")).bindProcessToNetwork(wifi)
            } catch (_: Exception) {
                false
            }
            bindingError = !bound
        }
        // With no wifi there is nothing to bind, so a stale error must not appear in status(), and
        // the process is released from the lost wifi so its traffic can use other networks.
        if (wifi == null) {
            bindingError = false
            if (this.wifi != null) manager?.bindProcessToNetwork(null)
        }
        this.wifi = wifi
        this.internet = internet
        // A failed bind zeroes the address. `publishNative` then also sends 0 as the wifi handle.
        address = if (bindingError) 0 else nativeAddress
        publishNative()
        // Called while the object's lock is held.
        if (changed) onChanged?.onChanged()
    }

    /**
     * Throws unless the provider authority belongs to that package and its signature matches this
     * app's. Callers catch the exception and return "{}".
     */
    private fun checkSetlistProvider(context: Context) {
        val info = context.packageManager.resolveContentProvider(
            "nl.dorvovex.setlist.bridge-certificate",
            0
        ) ?: throw IllegalStateException("Check failed.")
        check(info.packageName == "nl.dorvovex.setlist") { "Check failed." }
        check(
            context.packageManager.checkSignatures(
                context.packageName,
                "nl.dorvovex.setlist"
            ) == PackageManager.SIGNATURE_MATCH
        ) { "Check failed." }
    }

    /**
     * Returns "{}" if `start` was never called, the checks fail, the client cannot be acquired,
     * the call throws, or the key is missing.
     */
    fun nativeJoopConfig(): String {
        val context = application ?: return "{}"
        return try {
            checkSetlistProvider(context)
            val provider = context.contentResolver.acquireUnstableContentProviderClient(
                Uri.parse("content://nl.dorvovex.setlist.bridge-certificate")
            ) ?: return "{}"
            // `use` releases the unstable client even when `call` throws.
            provider.use {
                it.call("joop-native", null, null)?.getString("native") ?: "{}"
            }
        } catch (_: Exception) {
            "{}"
        }
    }

    fun nativeSetlistEndpoint(): String {
        val context = application ?: return "{}"
        return try {
            checkSetlistProvider(context)
            val provider = context.contentResolver.acquireUnstableContentProviderClient(
                Uri.parse("content://nl.dorvovex.setlist.bridge-certificate")
            ) ?: return "{}"
            provider.use {
                it.call("local-song", null, null)?.getString("endpoint") ?: "{}"
            }
        } catch (_: Exception) {
            "{}"
        }
    }

    /**
     * Repeats the `checkSetlistProvider` checks inline before asking for the onboarding endpoint.
     */
    fun nativeSetlistOnboardingEndpoint(): String {
        val context = application ?: return "{}"
        return try {
            val provider = context.packageManager.resolveContentProvider(
                "nl.dorvovex.setlist.bridge-certificate",
                0
            ) ?: throw IllegalStateException("Check failed.")
            check(provider.packageName == "nl.dorvovex.setlist") { "Check failed." }
            check(
                context.packageManager.checkSignatures(
                    context.packageName,
                    "nl.dorvovex.setlist"
                ) == PackageManager.SIGNATURE_MATCH
            ) { "Check failed." }
            val client = context.contentResolver.acquireUnstableContentProviderClient(
                Uri.parse("content://nl.dorvovex.setlist.bridge-certificate")
            ) ?: return "{}"
            client.use {
                it.call("onboarding", null, null)?.getString("endpoint") ?: "{}"
            }
        } catch (_: Exception) {
            "{}"
        }
    }

    /**
     * Same checks as above, then reads the "profile" key of the "suite-profile" call.
     */
    fun nativeSuiteProfile(): String {
        val context = application ?: return "{}"
        return try {
            val provider = context.packageManager.resolveContentProvider(
                "nl.dorvovex.setlist.bridge-certificate",
                0
            ) ?: throw IllegalStateException("Check failed.")
            check(provider.packageName == "nl.dorvovex.setlist") { "Check failed." }
            check(
                context.packageManager.checkSignatures(
                    context.packageName,
                    "nl.dorvovex.setlist"
                ) == PackageManager.SIGNATURE_MATCH
            ) { "Check failed." }
            val client = context.contentResolver.acquireUnstableContentProviderClient(
                Uri.parse("content://nl.dorvovex.setlist.bridge-certificate")
            ) ?: return "{}"
            client.use {
                it.call("suite-profile", null, null)?.getString("profile") ?: "{}"
            }
        } catch (_: Exception) {
            "{}"
        }
    }

    /**
     * Uses the shared check, then reads the "status" key.
     */
    fun passiveGatewayStatus(): String {
        val context = application ?: return "{}"
        return try {
            checkSetlistProvider(context)
            val provider = context.contentResolver.acquireUnstableContentProviderClient(
                Uri.parse("content://nl.dorvovex.setlist.bridge-certificate")
            ) ?: return "{}"
            provider.use {
                it.call("gateway-status", null, null)?.getString("status") ?: "{}"
            }
        } catch (_: Exception) {
            "{}"
        }
    }

    /**
     * The fourth argument is nonzero only when wifi is present and an address was kept.
     */
    fun publishNative() {
        try {
            ConnectionService.nativeNetworkState(
                address,
                internet != null,
                internet?.networkHandle ?: 0L,
                if (address != 0) wifi?.networkHandle ?: 0L else 0L
            )
        } catch (_: UnsatisfiedLinkError) {
            // Native method not linked; skip publishing.
        }
    }

    /**
     * Reads the volatile fields without the lock. `lan_bound` is true only when wifi exists and
     * the last bind did not fail.
     */
    fun status(): String = JSONObject()
        .put("wifi", wifi != null)
        .put("lan_bound", wifi != null && !bindingError)
        .put("validated_internet", internet != null)
        .put(
            "error",
            if (bindingError) "De wifi-verbinding kon niet worden gebruikt. Verbind opnieuw met de bandwifi." else JSONObject.NULL
        )
        .toString()
}
