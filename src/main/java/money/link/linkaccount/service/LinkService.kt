package money.link.linkaccount.service

import kotlin.Result
import money.link.linkaccount.LinkEnvironment
import money.link.linkaccount.model.LinkAccount
import money.link.linkaccount.model.LinkCustomer

/**
 * Defaults to production. The token is sent as a bearer token on every request.
 */
class LinkService(accessToken: String, environment: LinkEnvironment = LinkEnvironment.PRODUCTION) {
  private val baseUrl = "https://api.${environment.host}"
  private val coreService: LinkCoreService = LinkCoreService(accessToken, baseUrl)

  /**
   * Get customer details
   *
   * @param customerId The identifier of the customer to retrieve
   * @param complete A callback with the resulting customer or error if something went wrong
   */
  fun getCustomer(customerId: String, complete: (Result<LinkCustomer>) -> Unit) {
    coreService.getCustomer(customerId, complete)
  }

  /**
   * Get detailed information for a customer's accounts
   *
   * @param customerId The identifier of the customer whose accounts to retrieve
   * @param complete A callback with a list of accounts or error if something went wrong
   */
  fun getAccounts(customerId: String, complete: (Result<List<LinkAccount>>) -> Unit) {
    coreService.getAccounts(customerId, complete)
  }
}
