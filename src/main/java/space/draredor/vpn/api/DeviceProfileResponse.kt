/*
 * Pairs a device profile with optional tunnel profile, config and created flag.
 */
package space.draredor.vpn.api

data class DeviceProfileResponse(
    val profile: DeviceProfile,
    val tunnelProfile: TunnelProfile?,
    val config: String?,
    val created: Boolean?,
)
