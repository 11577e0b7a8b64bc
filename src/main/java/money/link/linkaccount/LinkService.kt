/*
 * Forwards customer and account lookups to a LinkCoreService that is built once from the access
 * token and a base URL formed from the environment's host. Results come back through the caller's
 * callbacks.
 */
package money.link.linkaccount

class LinkService(accessToken: String, environment: LinkEnvironment = LinkEnvironment.PRODUCTION) {

    private val baseUrl = "https://api.${environment.host}"
    private val coreService = LinkCoreService(accessToken, baseUrl)

    fun getCustomer(customerId: String, complete: (Result<LinkCustomer>) -> Unit) {
        coreService.getCustomer(customerId, complete)
    }

    fun getAccounts(customerId: String, complete: (Result<List<LinkAccount>>) -> Unit) {
        coreService.getAccounts(customerId, complete)
    }
}
