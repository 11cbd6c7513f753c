/*
 * Carries a session token together with the account it belongs to.
 */
package space.draredor.vpn.api

data class SessionResponse(
    val token: String,
    val account: Account,
)
