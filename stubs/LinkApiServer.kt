/*
 * Stand-in for the service's API server, which can't be had here: it answers the two routes that
 * service.LinkCoreApiService calls, GET /public/v1/customers/{id} and /public/v1/customers/{id}/accounts,
 * from the customers and accounts (JSON, keyed by customer id) handed to it; 401 when the bearer
 * token is not the one it was given, 404 for an unknown customer or route.
 * LinkService builds https://api.<host> itself, so this server is an HTTPS tunnelling proxy
 * (okhttp3's mockwebserver) holding a certificate for that host, and points the JVM at itself
 * through https.proxyHost/https.proxyPort and a trust store holding that certificate; close()
 * restores those settings.
 */
package money.link.linkaccount.stubs

import com.google.gson.Gson
import com.google.gson.JsonParser
import java.io.Closeable
import java.io.File
import java.security.KeyStore
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate

class LinkApiServer(
    host: String,
    private val accessToken: String,
    private val customers: Map<String, String>,
    private val accounts: Map<String, List<String>>,
) : Closeable {
    private val server = MockWebServer()
    private val trustStore = File.createTempFile("link-api", ".p12")
    private val settings = listOf(
        "https.proxyHost", "https.proxyPort", "javax.net.ssl.trustStore",
        "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType"
    )
    private val saved = settings.associateWith { System.getProperty(it) }

    init {
        val certificate = HeldCertificate.Builder().addSubjectAlternativeName(host).build()
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), true)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = answer(request)

            // The tunnel takes its socket policy from here, not from the answer to the CONNECT.
            override fun peek() = MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END)
        }
        server.start()

        val password = "changeit"
        KeyStore.getInstance("PKCS12").apply {
            load(null, null)
            setCertificateEntry(host, certificate.certificate)
            trustStore.outputStream().use { store(it, password.toCharArray()) }
        }
        val values = listOf(server.hostName, server.port.toString(), trustStore.path, password, "PKCS12")
        settings.zip(values).forEach { (key, value) -> System.setProperty(key, value) }
    }

    private fun answer(request: RecordedRequest): MockResponse {
        if (request.method == "CONNECT") return MockResponse()
        if (request.getHeader("Authorization") != "Bearer $accessToken") return MockResponse().setResponseCode(401)
        val path = request.requestUrl?.encodedPath.orEmpty().removePrefix("/public/v1/customers/").split("/")
        val customerId = path.first()
        val customer = customers[customerId] ?: return MockResponse().setResponseCode(404)
        val body = when (path.drop(1)) {
            emptyList<String>() -> customer
            listOf("accounts") -> Gson().toJson(
                mapOf(
                    "customerId" to customerId,
                    "accountDetails" to accounts[customerId].orEmpty().map(JsonParser::parseString)
                )
            )
            else -> return MockResponse().setResponseCode(404)
        }
        return MockResponse().setHeader("Content-Type", "application/json").setBody(body)
    }

    override fun close() {
        server.shutdown()
        saved.forEach { (key, value) -> if (value == null) System.clearProperty(key) else System.setProperty(key, value) }
        trustStore.delete()
    }
}
