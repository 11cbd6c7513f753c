package space.draredor.vpn

/**
 * The three sections of the signed-in screen, in tab order.
 */
enum class AppSection {
    Connect,
    Account,
    Settings,
}
