package space.draredor.vpn

import space.draredor.vpn.api.CustomerDevice

object DeviceSelector {
    /**
     * The device registered with this install's public key, or null when the server doesn't know it.
     */
    fun matchingPublicKey(devices: List<CustomerDevice>, publicKey: String): CustomerDevice? =
        devices.firstOrNull { it.publicKey == publicKey }
}
