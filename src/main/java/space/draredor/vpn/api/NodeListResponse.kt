/*
 * Wraps the list of exit nodes returned in one response.
 */
package space.draredor.vpn.api

data class NodeListResponse(
    val nodes: List<ExitNode>,
)
