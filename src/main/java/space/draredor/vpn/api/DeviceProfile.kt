/*
 * Per-device tunnel state on a node: addresses, enabled flag, traffic counters.
 */
package space.draredor.vpn.api

import com.google.gson.annotations.SerializedName

data class DeviceProfile(
    val id: Int,
    val nodeId: Int,
    val nodeName: String,
    val region: String,
    @SerializedName("protocol") val protocolName: String,
    val assignedIp: String,
    val assignedIpv6: String,
    val enabled: Boolean,
    val lastHandshakeAt: String?,
    val rxBytes: Long,
    val txBytes: Long,
)
