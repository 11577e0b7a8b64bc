package money.link.linkaccount.model

import java.io.Serializable

/**
 * Session holder for link-enablement
 */
data class Session(
    val customerId: String,
    val paymentId: String? = null,
    val paymentStatus: PaymentStatus? = null
): Serializable
