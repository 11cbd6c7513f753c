/*
 * One device with its key, enabled flag and profiles; its last selected node may be null.
 */
package space.draredor.vpn.api

data class CustomerDevice(
    val id: Int,
    val name: String,
    val platform: String,
    val enabled: Boolean,
    val publicKey: String,
    val lastSelectedNodeId: Int?,
    val profiles: List<DeviceProfile>,
)
