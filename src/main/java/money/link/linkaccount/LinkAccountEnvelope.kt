/*
 * Wraps the accounts response: a customer id plus its account list.
 */
package money.link.linkaccount

internal data class LinkAccountEnvelope(
    val customerId: String,
    val accountDetails: List<LinkAccount>
)
