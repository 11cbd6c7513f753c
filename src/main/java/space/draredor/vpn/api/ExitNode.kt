/*
 * Describes one exit node: name, provider, region, status, runtime, endpoint and feature flags.
 */
package space.draredor.vpn.api

data class ExitNode(
    val id: Int,
    val name: String,
    val provider: String,
    val region: String,
    val status: String,
    val runtime: String,
    val endpoint: String,
    val awgEnabled: Boolean,
    val hasIpv6: Boolean,
)
