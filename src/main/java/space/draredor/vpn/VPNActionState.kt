package space.draredor.vpn

/**
 * What the connect button offers; the two transient states hide it while the tunnel changes.
 */
enum class VPNActionState {
    CanConnect,
    CanDisconnect,
    Connecting,
    Disconnecting,
}
