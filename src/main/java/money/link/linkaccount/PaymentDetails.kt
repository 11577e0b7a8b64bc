/*
 * Carries a payment's customer id, with an optional payment id and status, as a Serializable
 * value.
 */
package money.link.linkaccount

import java.io.Serializable

data class PaymentDetails(
    val paymentId: String? = null,
    val customerId: String,
    val paymentStatus: String? = null
) : Serializable
