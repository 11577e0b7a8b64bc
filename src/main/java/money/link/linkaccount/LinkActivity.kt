/*
 * Hosts the custom tab that runs the linking flow and turns the redirect back into a Session
 * result. LinkActivity.create stores the callbacks in companion fields and starts the activity
 * with the pay URL and redirect URL as extras. handleIntent then opens the pay URL in a custom tab
 * through activityResultLauncher. When a VIEW intent for the redirect arrives, in onCreate or
 * onNewIntent, it is matched against the stored redirect URL, its query is parsed, the tab is
 * closed, the activity finishes and sessionComplete is called. If the tab manager reports
 * DESTROYED instead, the activity finishes and calls onClose; the companion fields are shared
 * across instances, so a later create replaces earlier callbacks.
 */
package money.link.linkaccount

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import java.lang.ref.WeakReference
import kotlin.Result
import money.link.linkaccount.extensions.isValidClientUri
import money.link.linkaccount.model.PaymentStatus
import money.link.linkaccount.model.Session

internal class LinkActivity : AppCompatActivity() {

    /**
     * The launcher is registered as a property initializer, so it exists before the activity
     * starts, as the result API requires. A non-null input opens the tab and a null input
     * dismisses it. A DESTROYED result drops sessionComplete before calling onClose, so a redirect
     * that arrives afterwards gets no session callback.
     */
    private val activityResultLauncher =
        registerForActivityResult(TabManagerStateContract()) { state ->
            if (state == TabManagerState.DESTROYED) {
                Log.i(TAG, "Received DESTROYED result from Custom Tab Manager. Finishing activity.")
                finish()
                sessionComplete = null
                activityInstance = null

                onClose?.let {
                    it()
                } ?: Log.e(TAG, "No onClose handler set. Unable to make onClose callback.")
            } else {
                Log.i(TAG, "Result received from Custom Tab Manager: $state")
            }
        }

    companion object {
        const val LINK_PAY_URL = "money.link.linkaccount.LINK_PAY_URL"
        const val REDIRECT_URL = "money.link.linkaccount.REDIRECT_URL"
        private const val TAG = "LinkActivity"

        /**
         * These fields live in the companion because create runs before any activity exists.
         * activityInstance is a weak reference, so this static field does not keep a finished
         * activity reachable.
         */
        private var activityInstance: WeakReference<LinkActivity>? = null
        private var sessionComplete: ((Result<Session>) -> Unit)? = null
        private var onClose: (() -> Unit)? = null
        private var redirectUrl: String? = null

        /**
         * The flag is set just before the tab is launched and cleared in closeCustomTab, so at
         * most one dismiss is launched for each opened tab.
         */
        private var customTabStarted = false

        fun create(
            context: Context,
            linkPayUrl: String,
            redirectUrl: String,
            sessionComplete: (Result<Session>) -> Unit,
            onClose: () -> Unit,
        ) {
            // The callbacks must be stored before startActivity, because onCreate treats a null
            // sessionComplete as nothing to report and finishes at once.
            this.sessionComplete = sessionComplete
            this.onClose = onClose

            val intent = Intent(context, LinkActivity::class.java)
            intent.putExtra(LINK_PAY_URL, linkPayUrl)
            intent.putExtra(REDIRECT_URL, redirectUrl)

            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Log.e(TAG, "Unexpected LinkActivity not found exception: $e")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Log.i(TAG, "In LinkActivity.onCreate")

        // With no session to report, the activity finishes right away, calls any remaining onClose
        // once, and clears it so it cannot fire twice.
        if (sessionComplete == null) {
            activityInstance = null
            redirectUrl = null
            finish()
            onClose?.invoke()
            onClose = null
            return
        }

        activityInstance = WeakReference(this)
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Log.i(TAG, "In LinkActivity.onNewIntent")
        handleIntent(intent)
    }

    /**
     * Opens the Link Pay URL in a custom tab on launch, or parses the session
     * result when the redirect URL is delivered back as a VIEW intent.
     */
    private fun handleIntent(intent: Intent?) {
        val appLinkAction = intent?.action
        val appLinkData: Uri? = intent?.data
        Log.i(TAG, "Observing custom tab data")

        // An intent without this extra leaves the stored value in place; the VIEW branch depends
        // on that value to recognise the redirect.
        intent?.getStringExtra(REDIRECT_URL)?.let {
            Log.i(TAG, "Setting redirect URL to $it")
            redirectUrl = it
        } ?: Log.i(TAG, "handleIntent: Redirect URL not found in intent.")

        Log.i(TAG, "In LinkActivity.handleIntent, appLinkAction = $appLinkAction")
        if (Intent.ACTION_VIEW == appLinkAction) {
            // Any parse failure leaves redirectUri null, so no incoming URI can match below and no
            // result is reported.
            val redirectUri: Uri? = try {
                Log.i(TAG, "Redirect URL: " + redirectUrl)
                Uri.parse(redirectUrl)
            } catch (ex: Exception) {
                Log.i(TAG, "Unable to parse redirect URL")
                null
            }

            appLinkData?.takeIf(Uri::isValidClientUri)?.let {
                Log.i(
                    TAG,
                    "Redirect handler called with appLinkData scheme " + it.scheme + ", authority " + it.authority + ", path " + it.path
                )

                // Only scheme, authority and path must match; the query carries the result. For
                // example, a matching URI with query customerId=42&paymentStatusCode=1 gives a
                // Session with customerId 42, no paymentId, and the status from
                // PaymentStatus.fromInt(1).
                if (it.scheme == redirectUri?.scheme && it.authority == redirectUri?.authority && it.path == redirectUri?.path) {
                    Log.i(TAG, "Parsing uri: $appLinkData")

                    // Any exception from parseSessionResult, such as a missing customerId, becomes
                    // a failure that carries the LinkError built from the status parameter.
                    val result = try {
                        Result.success(parseSessionResult(appLinkData))
                    } catch (e: Exception) {
                        Result.failure<Session>(parseError(appLinkData))
                    }
                    Log.i(TAG, "Setting session result")
                    // The tab is closed and the activity finished before the callback runs. The
                    // fields are cleared afterwards, so a later redirect finds no callback and
                    // only logs.
                    closeCustomTab()
                    finish()
                    redirectUrl = null

                    sessionComplete?.also { it(result) }
                        ?: Log.e(TAG, "Session Complete callback not set. Unable to make callback.")

                    onClose = null
                    sessionComplete = null
                    activityInstance = null
                }
                // This returns for every valid client URI, whether it matched or not, so the
                // warning below covers only URIs that are missing or fail isValidClientUri.
                return
            }

            Log.w(TAG, "No valid URL path found for app link call")
        } else {
            Log.i(TAG, "Parsing Link Pay URL")
            // If the extra is missing or cannot be parsed, there is no URI, no tab is opened and
            // the activity is not finished.
            val result = runCatching {
                Uri.parse(intent?.getStringExtra(LINK_PAY_URL))
            }.onFailure {
                Log.i(TAG, "Unable to parse Link Pay URL")
            }

            result.getOrNull()?.also {
                Log.i(TAG, "Opening custom tab")
                openLinkInCustomTab(it)
            }
        }
    }

    private fun openLinkInCustomTab(uri: Uri) {
        val customTabsIntent = CustomTabsIntent.Builder().build()
        customTabsIntent.intent.apply {
            Log.i(TAG, "Injecting URI as data for intent")
            data = uri
        }

        customTabStarted = true

        // onCreate sets activityInstance before calling handleIntent, so on the normal launch path
        // it refers to this activity.
        activityInstance?.get()?.let {
            Log.i(TAG, "Starting custom tabs activity")
            activityResultLauncher.launch(customTabsIntent.intent)
        } ?: Log.w(TAG, "No instance available to open custom tab")
    }

    private fun closeCustomTab() {
        Log.i(TAG, "CloseCustomTab called. CustomTabStarted = $customTabStarted")
        if (!customTabStarted) {
            return
        }

        customTabStarted = false

        activityInstance?.get()?.let {
            Log.i(TAG, "Setting up dismiss intent for closeCustomTab")// Close the custom tab
            // A null input makes TabManagerStateContract build the dismiss intent instead of a
            // start intent.
            activityResultLauncher.launch(null)
        } ?: Log.w(TAG, "No instance available to close custom tab")
    }

    /**
     * customerId is required, and when it is missing an exception is thrown, which handleIntent
     * turns into a failure. paymentId and the status may be null.
     */
    private fun parseSessionResult(url: Uri): Session {
        val customerId = url.getQueryParameter("customerId") ?: error("customerId not populated in result")
        return Session(
            customerId,
            url.getQueryParameter("paymentId"),
            parsePaymentStatus(url)
        )
    }

    /**
     * A missing or non-numeric code gives null rather than an error; for example,
     * paymentStatusCode=abc leaves the Session without a payment status.
     */
    private fun parsePaymentStatus(url: Uri): PaymentStatus? {
        return url.getQueryParameter("paymentStatusCode")?.toIntOrNull()?.let { paymentStatusCode ->
            PaymentStatus.fromInt(paymentStatusCode)
        }
    }

    /**
     * statusCode is null when the status parameter is absent or non-numeric, and the message is
     * always LinkError's default.
     */
    private fun parseError(url: Uri): LinkError {
        return LinkError(statusCode = url.getQueryParameter("status")?.toIntOrNull())
    }

}
