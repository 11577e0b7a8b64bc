/*
 * Declares the Retrofit endpoints for fetching one customer and that customer's accounts, with
 * customerId filling the path segment.
 */
package money.link.linkaccount.service

import money.link.linkaccount.model.LinkAccountEnvelope
import money.link.linkaccount.model.LinkCustomer
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Path

@Suppress("unused")
interface LinkCoreApiService {
  /**
   * The token is sent exactly as given in the Authorization header, so callers must add any scheme
   * prefix such as "Bearer ".
   */
  @Headers("Accept: application/json")
  @GET("/public/v1/customers/{customerId}")
  fun getCustomer(@Path("customerId") customerId: String, @Header("Authorization") token: String,):
      Call<LinkCustomer>

  /**
   * Paths starting with a slash are resolved against the host of the base URL, not appended to any
   * path it has.
   */
  @Headers("Accept: application/json")
  @GET("/public/v1/customers/{customerId}/accounts")
  fun getAccounts(@Path("customerId") customerId: String, @Header("Authorization") token: String,):
      Call<LinkAccountEnvelope>
}
