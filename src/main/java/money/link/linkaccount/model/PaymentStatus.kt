/*
 * Maps integer payment codes to payment states.
 */
package money.link.linkaccount.model

enum class PaymentStatus(value: Int) {
  AUTHORIZED(0),
  FAILED(1),
  PENDING(2);

  companion object {
    /**
     * Looks up by declaration position, so 1 gives FAILED and 3 or -1 gives null.
     */
    fun fromInt(value: Int) = values().getOrNull(value)
  }
}
