/*
 * Creates the account-linking dialog from a session key, environment and redirect URL, then shows
 * it and passes along the session result callback.
 */
package money.link.linkaccount.service

import android.content.Context
import kotlin.Result
import money.link.linkaccount.LinkAccountDialog
import money.link.linkaccount.LinkEnvironment
import money.link.linkaccount.model.Session

internal class LinkIntegrationService {
  /**
   * Each createButton call replaces this with a new dialog.
   */
  private lateinit var dialog: LinkAccountDialog

  fun createButton(sessionKey: String, environment: LinkEnvironment, context: Context, redirectUrl: String,
                   sessionComplete: (Result<Session>) -> Unit,) {
    dialog = LinkAccountDialog.create(sessionKey, environment, redirectUrl)
    dialog.display(context, sessionComplete)
  }
}
