/*
 * Builds a LinkAccountDialog from a session key, an environment and the fixed session version,
 * then shows it through the given fragment manager.
 */
package money.link.linkaccount

import androidx.fragment.app.FragmentManager

class LinkIntegrationService {

    /**
     * Replaced on each createButton call. Reading it before the first call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dialog: LinkAccountDialog

    fun createButton(sessionKey: String, environment: LinkEnvironment, supportFragmentManager: FragmentManager) {
        dialog = LinkAccountDialog.create(sessionKey, environment, SESSION_VERSION)
        dialog.display(supportFragmentManager)
    }

    companion object {
        // Session version handed to the account dialog.
        const val SESSION_VERSION = 2
    }
}
