package money.link.linkaccount

/**
 * The status of an account.
 */
enum class LinkAccountStatus {
    /**
     * Gson maps accountStatus strings to these names; no custom deserializer is registered.
     */
    ACTIVE,
    INACTIVE,
    ABANDON,
    CREATED
}
