/*
 * Groups one profile's interface, peer, node and amneziawg integer settings.
 */
package space.draredor.vpn.api

import com.google.gson.annotations.SerializedName

data class TunnelProfile(
    val id: Int,
    @SerializedName("protocol")
    val protocolName: String,
    @SerializedName("interface")
    val interfaceConfig: TunnelInterface,
    val peer: TunnelPeer,
    val amneziawg: Map<String, Int>,
    val node: TunnelNode,
)
