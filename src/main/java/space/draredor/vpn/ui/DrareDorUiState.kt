/*
 * Holds one immutable snapshot of the app's screen state, combining backend data, the user's
 * choices, loading and error flags, and the tunnel state. Derived properties compute sign-in
 * status, the node in effect and a status label from these fields.
 */
package space.draredor.vpn.ui

import org.amnezia.awg.backend.Tunnel
import space.draredor.vpn.AppSection
import space.draredor.vpn.VPNActionState
import space.draredor.vpn.api.Account
import space.draredor.vpn.api.CustomerDevice
import space.draredor.vpn.api.ExitNode

data class DrareDorUiState(
    val serverUrl: String,
    val token: String?,
    val account: Account?,
    val nodes: List<ExitNode>,
    val devices: List<CustomerDevice>,
    val selectedNodeId: Int?,
    val selectedSection: AppSection,
    val isLoading: Boolean,
    val errorMessage: String?,
    val vpnState: Tunnel.State,
    val vpnActionState: VPNActionState
) {
    /**
     * Depends only on a token being present, so account may still be null while signed in.
     */
    val isSignedIn: Boolean
        get() = token != null

    // Falls back to the first node when nothing is selected or the selected id is not in the list.
    val selectedNode: ExitNode?
        get() = selectedNodeId?.let { nodeId -> nodes.firstOrNull { it.id == nodeId } } ?: nodes.firstOrNull()

    /**
     * Derived from vpnActionState rather than vpnState, so CanConnect reads as "Disconnected";
     * with no else branch, the when must name every VPNActionState value.
     */
    val vpnStatusLabel: String
        get() = when (vpnActionState) {
            VPNActionState.CanConnect -> "Disconnected"
            VPNActionState.CanDisconnect -> "Connected"
            VPNActionState.Connecting -> "Connecting"
            VPNActionState.Disconnecting -> "Disconnecting"
        }
}
