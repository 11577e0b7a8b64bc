/*
 * Watches a web page flow in a WebView: it logs page lifecycle events, hides the progress bar when
 * a page finishes, and checks each resource request. shouldInterceptRequest sends every request
 * through parseRequest, which sorts its URL by prefix in a fixed order: the redirect URL, then the
 * policy pages, then the client host, and otherwise lets it pass through. A redirect match builds
 * a Session or a LinkError from the query parameters and hands it to sessionComplete. Policy and
 * client matches show or hide the back button through toggleBackButton. WebView calls
 * shouldInterceptRequest off the UI thread, so both callbacks run on that thread.
 */
package money.link.linkaccount

import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.view.View
import android.webkit.RenderProcessGoneDetail
import android.webkit.SafeBrowsingResponse
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import money.link.linkaccount.model.PaymentStatus
import money.link.linkaccount.model.Session

/**
 * Custom [WebViewClient] that logs the state of the [WebView]
 *
 * @param environment The [LinkEnvironment] used to build the client and policy URLs
 * @param progressBar The progress bar hidden once a page finishes loading
 */
internal class ClientWebView(
    environment: LinkEnvironment,
    private val progressBar: ProgressBar,
    private val redirectUrl: String,
    private val sessionComplete: (Result<Session>) -> Unit,
    private val toggleBackButton: (Boolean) -> Unit
    ): WebViewClient() {

    private val clientUrl: String = "https://client.${environment.host}"

    /**
     * Each entry is matched as a prefix in parsePolicy, so the third-party legal pages also show
     * the back button.
     */
    private val policyUrls: ArrayList<String> =
        arrayListOf(
            "https://${environment.host}/legal/terms-and-conditions",
            "https://${environment.host}/legal/privacy-policy",
            "https://connect2.finicity.com/assets/html/connect-eula.html",
            "https://www.finicity.com/privacy",
            "https://www.dwolla.com/legal/tos"
            )

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        Log.i(TAG, "Page $url has started loading")
        super.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        Log.i(TAG, "Page $url has finished loading")
        // This runs on every finished page, not only the first, and nothing in this class shows
        // the bar again.
        progressBar.visibility = View.GONE
        super.onPageFinished(view, url)
    }

    override fun onScaleChanged(view: WebView?, oldScale: Float, newScale: Float) {
        Log.i(TAG, "Scale changed from $oldScale to $newScale on webview.")
        super.onScaleChanged(view, oldScale, newScale)
    }

    override fun onSafeBrowsingHit(
        view: WebView?,
        request: WebResourceRequest?,
        threatType: Int,
        callback: SafeBrowsingResponse?
    ) {
        Log.i(TAG, "Safe browsing hit with threat type $threatType")
        super.onSafeBrowsingHit(view, request, threatType, callback)
    }

    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        Log.i(TAG, "Render process gone with detail $detail")
        return super.onRenderProcessGone(view, detail)
    }

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        Log.i(TAG, "shouldInterceptRequest: parsing WebResourceRequest")
        val parseRequest = parseRequest(request)

        // The when covers every ParseRequestType, so each path returns a response or null.
        when (parseRequest.first) {

            ParseRequestType.SESSION_COMPLETE -> {
                parseRequest.second?.let {
                    sessionComplete(it)
                    // A non-null response with no data stands in for the redirect page, so the
                    // WebView never fetches the redirect URL itself. This happens for both success
                    // and failure results.
                    return WebResourceResponse("text/javascript", "utf-8", null)
                }
                return null
            }

            ParseRequestType.SHOW_BACK_BUTTON -> {
                toggleBackButton(true) // shows back button
                // Only the back button changes here; the policy page itself still loads normally.
                return super.shouldInterceptRequest(view, request)
            }

            ParseRequestType.HIDE_BACK_BUTTON -> {
                toggleBackButton(false) // hides back button
                return super.shouldInterceptRequest(view, request)
            }

            ParseRequestType.PASS_THRU -> {
                return super.shouldInterceptRequest(view, request)
            }
        }
    }

    /**
     * The request is parsed and the appropriate information is extracted depending on what the
     * request contains
     * @param request [WebResourceRequest]?
     * @return Pair<ParseRequestType, Result<Session>?>
     */
    private fun parseRequest(request: WebResourceRequest?):
            Pair<ParseRequestType,
            Result<Session>?> = when {

        // A null request or URL falls through to PASS_THRU at the bottom.
        request != null && request.url != null -> {

            // Order matters: the redirect check runs first, so a redirect URL that also starts
            // with a policy or client prefix still completes the session.
            when {

                // session complete; parse result
                request.url.toString().startsWith(redirectUrl) -> {
                    Log.i(TAG, "parseRequest: parsing redirect URL call")

                    // Any exception from parseSessionResult, such as a missing customerId, becomes
                    // a failure built from the "status" parameter. For example, "?status=401"
                    // gives a LinkError with statusCode 401, while "?customerId=abc" gives a
                    // Session with paymentId and paymentStatus both null.
                    try {
                        Pair(
                            ParseRequestType.SESSION_COMPLETE,
                            Result.success(parseSessionResult(request.url))
                        )
                    } catch (e: Exception) {
                        Pair(
                            ParseRequestType.SESSION_COMPLETE,
                            Result.failure(parseError(request.url))
                        )
                    }
                }

                // show back button for policy pages
                parsePolicy(request.url) -> {
                    Pair(ParseRequestType.SHOW_BACK_BUTTON, null)
                }

                // client flow
                parseClientFlow(request.url) -> {
                    Log.i(TAG, "parseRequest: parsing client call " + request.url.path)

                    // hide back button
                    Pair(ParseRequestType.HIDE_BACK_BUTTON, null)
                }
                // everything else passes through
                else -> {

                    Pair(ParseRequestType.PASS_THRU, null)
                }
            }

        }
        else -> {

            Pair(ParseRequestType.PASS_THRU, null)
        }
    }

    /**
     * customerId is required and throws when absent, which sends the caller to its failure branch.
     * paymentId and paymentStatus are optional.
     */
    private fun parseSessionResult(uri : Uri): Session {
        val customerId =
            uri.getQueryParameter("customerId") ?: throw IllegalStateException("customerId not populated in result")

        return Session(
            customerId = customerId,
            paymentId = uri.getQueryParameter("paymentId"),
            paymentStatus = parsePaymentStatus(uri)
        )
    }

    /**
     * A non-numeric code such as "abc" makes toIntOrNull return null, so fromInt is never called
     * and the status is null.
     */
    private fun parsePaymentStatus(uri: Uri): PaymentStatus? =
        uri.getQueryParameter("paymentStatusCode")?.toIntOrNull()?.let {
            PaymentStatus.fromInt(it)
        }

    private fun parseError(uri: Uri): LinkError {
        // If the status parameter is absent or non-numeric, statusCode stays null.
        val code = uri.getQueryParameter("status")?.toIntOrNull()
        return LinkError(statusCode = code)
    }

    private fun parsePolicy(uri: Uri): Boolean {
        return policyUrls.any { uri.toString().startsWith(it) }
    }

    private fun parseClientFlow(uri: Uri): Boolean {
        return uri.toString().startsWith(clientUrl)
    }

    companion object {
        private const val TAG = "ClientWebView"
    }
}
