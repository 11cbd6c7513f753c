/*
 * Carries the subscription, typed as the same Account used for sessions.
 */
package space.draredor.vpn.api

data class SubscriptionResponse(
    val subscription: Account,
)
