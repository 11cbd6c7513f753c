/*
 * Runs the app's single fixed-name tunnel through the backend. connect turns a TunnelProfile and
 * the install's base64 private key into a Config and asks for UP; disconnect asks for DOWN with no
 * config. status mirrors the tunnel state in two ways: the backend pushes changes through the
 * tunnel's onStateChange, and refreshStatus pulls the state on demand. On Android, VPN consent
 * must be in place, that is getVpnPermissionIntent returns null, before connect can bring the
 * tunnel up.
 */
package space.draredor.vpn.tunnel

import android.content.Context
import android.content.Intent
import android.net.VpnService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.amnezia.awg.backend.GoBackend
import org.amnezia.awg.backend.Tunnel
import org.amnezia.awg.config.Config
import org.amnezia.awg.config.Interface
import org.amnezia.awg.config.Peer
import org.amnezia.awg.crypto.Key
import org.amnezia.awg.crypto.KeyPair
import space.draredor.vpn.api.TunnelProfile

/** Owns the app's one tunnel; the backend reports its state changes into status. */
class VPNController(context: Context) {
    /**
     * The application context is kept so the long-lived backend never holds an activity.
     */
    private val appContext = context.applicationContext
    private val backend = GoBackend(appContext)
    /**
     * The status stays DOWN until a callback or refreshStatus reports otherwise.
     */
    private val _status = MutableStateFlow(Tunnel.State.DOWN)
    val status: StateFlow<Tunnel.State> = _status.asStateFlow()

    /**
     * The backend knows the tunnel by this object and its name. The same instance is therefore
     * passed to every getState and setState call.
     */
    private val tunnel = object : Tunnel {
        override fun getName(): String = "draredor"

        override fun onStateChange(newState: Tunnel.State) {
            _status.value = newState
        }
    }

    /** The system's consent screen, or null when this app may already run a VPN. */
    fun getVpnPermissionIntent(): Intent? = VpnService.prepare(appContext)

    fun refreshStatus() {
        _status.value = backend.getState(tunnel)
    }

    fun connect(profile: TunnelProfile, privateKey: String) {
        backend.setState(tunnel, Tunnel.State.UP, toConfig(profile, privateKey))
    }

    fun disconnect() {
        backend.setState(tunnel, Tunnel.State.DOWN, null)
    }

    /**
     * Key.fromBase64 throws KeyFormatException on a malformed key, so a bad profile fails here
     * before the backend is touched.
     */
    fun toConfig(profile: TunnelProfile, privateKey: String): Config {
        val peer = profile.peer
        return Config(
            Interface(
                keyPair = KeyPair(Key.fromBase64(privateKey)),
                addresses = profile.interfaceConfig.addresses,
                dnsServers = profile.interfaceConfig.dns,
                mtu = profile.interfaceConfig.mtu,
                amneziaParams = profile.amneziawg,
            ),
            listOf(
                Peer(
                    publicKey = Key.fromBase64(peer.publicKey),
                    preSharedKey = peer.presharedKey.takeIf { it.isNotEmpty() }?.let { Key.fromBase64(it) },
                    endpoint = peer.endpoint,
                    allowedIps = peer.allowedIps,
                    persistentKeepalive = peer.persistentKeepalive,
                )
            ),
        )
    }
}
