package money.link.linkaccount

/**
 * The type of a Link account.
 */
enum class LinkAccountType {
    CHECKING,
    SAVINGS,
    /**
     * Fallback for any accountType string AccountTypeDeserializer does not recognise.
     */
    UNKNOWN
}
