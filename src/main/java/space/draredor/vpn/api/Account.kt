/*
 * Holds one account's subscription, billing and data-usage fields; cycle, billing-token, period
 * and block-reason fields are nullable and default to null.
 */
package space.draredor.vpn.api

data class Account(
    val id: Int,
    val email: String,
    val role: String,
    val status: String,
    val subscriptionStatus: String,
    val serviceEnabled: Boolean,
    val planGb: Int,
    val quotaBytes: Long,
    val usedBytes: Long,
    val cycleUsedBytes: Long? = null,
    val cycleQuotaBytes: Long? = null,
    val monthlyPriceCents: Int,
    val billingProvider: String,
    val billingPortalUrl: String,
    val billingAccountToken: String? = null,
    val subscriptionCurrentPeriodStart: String? = null,
    val subscriptionCurrentPeriodEnd: String? = null,
    val serviceBlockReason: String? = null,
)
