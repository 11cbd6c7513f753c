/*
 * Holds a newly created device and an optional private key.
 */
package space.draredor.vpn.api

data class DeviceCreateResponse(
    val device: CustomerDevice,
    val privateKey: String?,
)
