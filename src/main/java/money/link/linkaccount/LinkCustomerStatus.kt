/*
 * Defines the two customer states, ACTIVE and CREATED, used by LinkCustomer's status.
 */
package money.link.linkaccount

enum class LinkCustomerStatus {
    ACTIVE,
    CREATED,
}
