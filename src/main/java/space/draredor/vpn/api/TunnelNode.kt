/*
 * Describes the serving node by id, name, region, status and runtime.
 */
package space.draredor.vpn.api

data class TunnelNode(
    val id: Int,
    val name: String,
    val region: String,
    val status: String,
    val runtime: String,
)
