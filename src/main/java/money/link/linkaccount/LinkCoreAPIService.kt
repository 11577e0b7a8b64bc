/*
 * Retrofit interface for the customer and account endpoints, where each request sends the given
 * Authorization header and asks for JSON.
 */
package money.link.linkaccount

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Path

internal interface LinkCoreAPIService {
    /**
     * The leading "/" makes these paths resolve from the base URL's host root, ignoring any path
     * the base URL holds.
     */
    @Headers("Accept: application/json")
    @GET("/public/v1/customers/{customerId}")
    fun getCustomer(@Path("customerId") customerId: String, @Header("Authorization") token: String): Call<LinkCustomer>

    @Headers("Accept: application/json")
    @GET("/public/v1/customers/{customerId}/accounts")
    fun getAccounts(@Path("customerId") customerId: String, @Header("Authorization") token: String): Call<LinkAccountEnvelope>
}
