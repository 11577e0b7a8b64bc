package money.link.linkaccount.model

/**
 * Envelope containing the customer id and account details
 */
data class LinkAccountEnvelope(
    val customerId: String,
    val accountDetails: List<LinkAccount>
)
