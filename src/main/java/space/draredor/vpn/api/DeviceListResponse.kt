/*
 * Wraps the list of customer devices returned in one response.
 */
package space.draredor.vpn.api

data class DeviceListResponse(
    val devices: List<CustomerDevice>,
)
