/*
 * Checks the inputs for a linking session and hands the session URL to LinkActivity, which runs
 * the browser flow. create is the checked way in: it maps DEVELOPMENT and TESTING to PRODUCTION,
 * rejects a redirect URL that fails isValidClientUri, and only then builds the instance. display
 * builds the session URL from the stored host, session key and redirect URL. It passes that URL,
 * the redirect URL and both callbacks to LinkActivity.create. Results come back later through
 * those callbacks, not as a return value.
 */
package money.link.linkaccount

import android.content.Context
import android.net.Uri
import android.util.Log
import kotlin.Result
import money.link.linkaccount.extensions.isValidClientUri
import money.link.linkaccount.model.Session

/**
 * A [LinkAccountDialog] provides an interface to launch a full screen
 * web view modal to authorize a customer's linked accounts for payments.
 * Create a [LinkAccountDialog] instance using the static [create] method.
 */
class LinkAccountDialog(
    private val sessionKey: String,
    private val environment: LinkEnvironment,
    private val redirectUrl: String
) {

    companion object {
        private const val TAG = "LinkAccountDialog"

        /**
         * Creates a [LinkAccountDialog] instance
         *
         * @param sessionKey - required. Unique reference for a customer to connect an
         *                     account for payments.
         * @param environment - required. Link environment; DEVELOPMENT and TESTING fall
         *                      back to PRODUCTION.
         * @param redirectUrl - required. HTTPS link for a callback and redirect for a web
         *                      view.
         *
         * @return LinkAccountDialog.
         */
        fun create(
            sessionKey: String,
            environment: LinkEnvironment,
            redirectUrl: String
        ): LinkAccountDialog {
            var adjustedEnv = environment
            // For example, create(key, TESTING, url) gives a dialog whose environment is
            // PRODUCTION, so its URL uses PRODUCTION's host. SANDBOX and PRODUCTION pass through
            // unchanged.
            if (environment == LinkEnvironment.DEVELOPMENT || environment == LinkEnvironment.TESTING) {
                Log.i(
                    TAG,
                    "SDK can only connect to SANDBOX and PRODUCTION environments"
                )
                adjustedEnv = LinkEnvironment.PRODUCTION
            }
            // The URL is checked after the environment remap, so a bad URL throws
            // IllegalArgumentException in every environment and no dialog is built.
            if (!isValidUrl(redirectUrl)) {
                throw IllegalArgumentException("Redirect URL needs to be a properly-formatted https URL.")
            }
            return LinkAccountDialog(sessionKey, adjustedEnv, redirectUrl)
        }

        /**
         * Any exception from Uri.parse or isValidClientUri becomes false, so create reports every
         * bad input the same way, through its IllegalArgumentException.
         */
        private fun isValidUrl(url: String): Boolean {
            try {
                val uri = Uri.parse(url)
                return uri.isValidClientUri()

            } catch (exception: Exception) {
                return false
            }
        }
    }

    /**
     * sessionKey goes into the query string as passed in; redirectUrl is encoded, so a query of its
     * own stays inside the one parameter. This string is the extra that LinkActivity parses and
     * opens in the custom tab.
     */
    private fun getLinkPayUrl(): String {
        return "https://client.${environment.host}" +
                "?sessionKey=$sessionKey&version=android-v1.0.0" +
                "&redirect=${Uri.encode(redirectUrl)}"
    }

    /**
     * Displays the Dialog.
     *
     * @param context A valid Activity context that will be used as the base of the in-app browser.
     * @param sessionComplete Callback that indicates whether the session completed successfully.
     *                        If the session was successful [Session] contains the result of the
     *                        session. Otherwise a [LinkError] is returned.
     * @param onClose Callback that is triggered when the dialog is closed. Useful for
     *                cleaning up any resources.
     */
    fun display(
        context: Context,
        sessionComplete: (Result<Session>) -> Unit,
        onClose: () -> Unit = {}
    ) {
        // The session key is left out of the log.
        Log.i(TAG, "Launching Link Activity to maintain Custom Tab flow for: https://client.${environment.host}")
        // This returns as soon as the activity start is requested. sessionComplete and onClose are
        // called later by LinkActivity, and if the start fails it is only logged there, so neither
        // callback fires.
        LinkActivity.create(context, getLinkPayUrl(), redirectUrl, sessionComplete, onClose)
    }
}
