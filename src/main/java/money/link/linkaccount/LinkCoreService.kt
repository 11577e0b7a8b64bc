/*
 * Fetches a customer or their accounts asynchronously over Retrofit and hands the outcome to a
 * completion callback as a Result. Each call builds its own Retrofit client from the base URL, and
 * getAccounts adds Gson adapters for account types and URLs. Network errors and responses without
 * a body both become failures carrying a message and a code.
 */
package money.link.linkaccount

import com.google.gson.GsonBuilder
import java.net.URL
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal class LinkCoreService(
    private val accessToken: String,
    private val baseUrl: String
) {
    fun getCustomer(customerId: String, complete: (Result<LinkCustomer>) -> Unit) {

        val builder = Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create())
        val retrofit = builder.build()
        val apiService = retrofit.create(LinkCoreAPIService::class.java)

        // The token is sent as a Bearer credential in the Authorization header.
        val call = apiService.getCustomer(customerId, "Bearer $accessToken")
        call.enqueue(object : Callback<LinkCustomer> {
            override fun onFailure(call: Call<LinkCustomer>?, t: Throwable?) {
                // Transport failures have no HTTP status, so 500 is used, with the throwable's
                // message or "Error" when it has none.
                complete(Result.failure(LinkError(t?.message ?: "Error", 500)))
            }

            override fun onResponse(call: Call<LinkCustomer>?, response: Response<LinkCustomer>) {
                val customer = response.body()
                // body() is null for non-2xx responses or an empty body, so both cases report the
                // HTTP status code.
                if (customer != null) {
                    complete(Result.success(customer))
                } else {
                    complete(Result.failure(LinkError("Could not retrieve customer", response.code())))
                }
            }
        })
    }

    fun getAccounts(customerId: String, complete: (Result<List<LinkAccount>>) -> Unit) {

        val builder = GsonBuilder()
        // Maps accountType strings case-insensitively, so unfamiliar values become UNKNOWN instead
        // of failing.
        builder.registerTypeAdapter(LinkAccountType::class.java, AccountTypeDeserializer())
        builder.registerTypeAdapter(URL::class.java, UrlDeserializer())

        val retrofitBuilder = Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create(builder.create()))
        val retrofit = retrofitBuilder.build()
        val apiService = retrofit.create(LinkCoreAPIService::class.java)

        val call = apiService.getAccounts(customerId, "Bearer $accessToken")
        call.enqueue(object : Callback<LinkAccountEnvelope> {
            override fun onFailure(call: Call<LinkAccountEnvelope>?, t: Throwable?) {
                complete(Result.failure(LinkError(t?.message ?: "Error", 500)))
            }

            override fun onResponse(call: Call<LinkAccountEnvelope>?, response: Response<LinkAccountEnvelope>) {
                val envelope = response.body()
                if (envelope != null) {
                    // Only the account list is passed on, and the envelope's customerId is
                    // dropped.
                    complete(Result.success(envelope.accountDetails))
                } else {
                    complete(Result.failure(LinkError("Could not retrieve accounts", response.code())))
                }
            }
        })
    }
}
