/*
 * Runs the asynchronous customer and account lookups through Retrofit and builds a fresh client on
 * every call. Each outcome reaches the caller's callback as a Kotlin Result. getAccounts installs
 * Gson adapters for account types and URLs, then unwraps the envelope to its accountDetails list.
 * A transport failure becomes a LinkError with code 500, and a response with no parsed body
 * becomes a LinkError carrying the HTTP status.
 */
package money.link.linkaccount.service

import com.google.gson.GsonBuilder
import java.net.URL
import kotlin.Result
import money.link.linkaccount.LinkError
import money.link.linkaccount.model.LinkAccount
import money.link.linkaccount.model.LinkAccountEnvelope
import money.link.linkaccount.LinkAccountType
import money.link.linkaccount.model.LinkCustomer
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal class LinkCoreService(private val accessToken: String, private val baseUrl: String) {

  fun getCustomer(customerId: String, complete: (Result<LinkCustomer>) -> Unit) {
    val retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    val service = retrofit.create(LinkCoreApiService::class.java)

    // The stored token gets its "Bearer " prefix here; enqueue runs the request asynchronously and
    // then calls exactly one of the two callbacks below.
    service.getCustomer(customerId, "Bearer $accessToken").enqueue(object : Callback<LinkCustomer> {
      override fun onFailure(call: Call<LinkCustomer>, t: Throwable) {
        complete(Result.failure(LinkError(t.message ?: "Error", 500)))
      }

      override fun onResponse(call: Call<LinkCustomer>, response: Response<LinkCustomer>) {
        val body = response.body()
        when {
          // Retrofit gives a null body for non-2xx responses, so a 404 becomes LinkError("Could
          // not retrieve customer", 404).
          body != null -> complete(Result.success(body))
          else -> complete(Result.failure(LinkError("Could not retrieve customer", response.code())))
        }
      }
    },)
  }

  fun getAccounts(customerId: String, complete: (Result<List<LinkAccount>>) -> Unit) {
    val gsonBuilder = GsonBuilder()
    // Both adapters must be registered before gsonBuilder.create(), because the built Gson
    // instance only uses the adapters registered by then.
    gsonBuilder.registerTypeAdapter(LinkAccountType::class.java, AccountTypeDeserializer())
    gsonBuilder.registerTypeAdapter(URL::class.java, UrlDeserializer())

    val retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
        .build()

    val service = retrofit.create(LinkCoreApiService::class.java)

    service.getAccounts(customerId, "Bearer $accessToken").enqueue(object :
      Callback<LinkAccountEnvelope> {
      override fun onFailure(call: Call<LinkAccountEnvelope>, t: Throwable) {
        complete(Result.failure(LinkError(t.message ?: "Error", 500)))
      }

      override fun onResponse(call: Call<LinkAccountEnvelope>, response: Response<LinkAccountEnvelope>) {
        val body = response.body()
        when {
          body != null -> complete(Result.success(body.accountDetails))
          else -> complete(Result.failure(LinkError("Could not retrieve accounts", response.code())))
        }
      }
    },)
  }
}
