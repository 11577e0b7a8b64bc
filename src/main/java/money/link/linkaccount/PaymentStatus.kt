/*
 * Maps integer codes to payment states.
 */
package money.link.linkaccount

enum class PaymentStatus(value: Int) {
    AUTHORIZED(0),
    FAILED(1),
    PENDING(2);

    companion object {
        /**
         * Looks up by declaration position, so 2 gives PENDING and 3 or -1 gives null.
         */
        fun fromInt(value: Int): PaymentStatus? = PaymentStatus.values().getOrNull(value)
    }
}
