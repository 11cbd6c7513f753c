/*
 * Wraps exactly one non-null Account under the field name account.
 */
package space.draredor.vpn.api

data class AccountResponse(
    val account: Account,
)
