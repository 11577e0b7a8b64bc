package money.link.linkaccount

/**
 * @property message An error message describing what went wrong.
 * @property statusCode The status code from the redirect URL's "status" parameter, if present.
 */
class LinkError(
    override val message: String = "There was an error linking the customer account",
    val statusCode: Int?,
) : Error()
