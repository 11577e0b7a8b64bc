/*
 * Runs LinkService against LinkApiServer, which answers from the customers and accounts JSON given
 * here and accepts only bearer token-1, the token the service is built with. Each test calls a
 * service method through await and checks the parsed model. The server is started for each test
 * instance and closed in stopServer, which restores the JVM proxy and trust-store settings.
 */
package money.link.linkaccount.service

import java.net.URL
import java.time.Instant
import java.util.Date
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import money.link.linkaccount.LinkAccountStatus
import money.link.linkaccount.LinkAccountType
import money.link.linkaccount.LinkCustomerStatus
import money.link.linkaccount.LinkEnvironment
import money.link.linkaccount.LinkError
import money.link.linkaccount.stubs.LinkApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class LinkServiceTest {
    private val server = LinkApiServer(
        "api.link-sandbox.money", "token-1",
        customers = mapOf(
            "c-1" to """{"id":"c-1","firstName":"Ada","lastName":"Lovelace","email":"ada@example.com",
                "customerStatus":"ACTIVE","creationDate":"2024-03-01T10:00:00Z"}"""
        ),
        accounts = mapOf(
            "c-1" to listOf(
                account(1, "Savings", "https://bank.example/logo.png"),
                account(2, "brokerage", "")
            )
        )
    )
    /**
     * Declared after server, so the proxy and trust-store properties are already set when the
     * service is built.
     */
    private val service = LinkService("token-1", LinkEnvironment.SANDBOX)

    /**
     * lastFour comes out as "123" plus the id (id 1 gives "1231"), and only id 1 is preferred.
     */
    private fun account(id: Int, type: String, logoUrl: String) =
        """{"accountId":$id,"financialInstitutionId":7,"financialInstitutionName":"Bank","logoUrl":"$logoUrl",
            "iconUrl":"https://bank.example/icon.png","accountLastFourDigits":"123$id","accountType":"$type",
            "accountStatus":"ACTIVE","preferred":${id == 1},"creationDate":"2024-03-02T00:00:00Z"}"""

    /**
     * Passes a callback that completes a future, then blocks on that future. If the callback never
     * fires, get throws TimeoutException after 20 seconds.
     */
    private fun <T> await(call: ((Result<T>) -> Unit) -> Unit): Result<T> =
        CompletableFuture<Result<T>>().also { future -> call { future.complete(it) } }.get(20, TimeUnit.SECONDS)

    @After
    fun stopServer() = server.close()

    @Test
    fun getCustomerReadsTheCustomer() {
        val customer = await { service.getCustomer("c-1", it) }.getOrThrow()

        assertEquals(listOf("c-1", "Ada", "Lovelace", "ada@example.com"),
            listOf(customer.id, customer.firstName, customer.lastName, customer.email))
        assertEquals(LinkCustomerStatus.ACTIVE, customer.status)
        assertEquals(Date.from(Instant.parse("2024-03-01T10:00:00Z")), customer.creationDate)
    }

    @Test
    fun getAccountsMatchesTypesAndDropsEmptyUrls() {
        val (savings, other) = await { service.getAccounts("c-1", it) }.getOrThrow()

        // "Savings" is expected to match SAVINGS despite its case. "brokerage" falls to UNKNOWN,
        // and its empty logoUrl becomes a null logoURL.
        assertEquals(LinkAccountType.SAVINGS, savings.type)
        assertEquals(URL("https://bank.example/logo.png"), savings.logoURL)
        assertEquals(listOf(1, 7, "Bank", "1231", LinkAccountStatus.ACTIVE, true),
            listOf(savings.accountId, savings.financialInstitutionId, savings.financialInstitutionName,
                savings.lastFour, savings.status, savings.preferred))
        assertEquals(Date.from(Instant.parse("2024-03-02T00:00:00Z")), savings.creationDate)
        assertEquals(LinkAccountType.UNKNOWN, other.type)
        assertNull(other.logoURL)
    }

    @Test
    fun unknownCustomerFailsWith404() {
        // c-404 is absent from customers, so the server answers 404 and the failure should carry
        // that code.
        val error = await { service.getCustomer("c-404", it) }.exceptionOrNull() as LinkError

        assertEquals(404, error.statusCode)
    }
}
