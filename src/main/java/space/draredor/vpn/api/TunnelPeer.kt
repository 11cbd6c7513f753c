/*
 * Holds the remote peer's keys, endpoint, allowed IP ranges and keepalive value.
 */
package space.draredor.vpn.api

data class TunnelPeer(
    val publicKey: String,
    val presharedKey: String,
    val endpoint: String,
    val allowedIps: List<String>,
    val persistentKeepalive: Int,
)
