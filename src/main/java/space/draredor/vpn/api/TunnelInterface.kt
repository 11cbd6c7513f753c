/*
 * Holds a tunnel's local addresses, DNS servers, MTU and nullable private key.
 */
package space.draredor.vpn.api

data class TunnelInterface(
    val addresses: List<String>,
    val dns: List<String>,
    val mtu: Int,
    val privateKey: String?,
)
