/*
 * An API error that can be thrown, with its error text as the exception message.
 */
package space.draredor.vpn.api

data class APIErrorEnvelope(
    val error: String,
    val status: String?,
    val subscriptionStatus: String?,
    val account: Account?,
) : Exception(error)
