/*
 * Adapts the custom tab manager to the activity result API. A non-null input starts the given
 * custom tab intent and a null input dismisses the current one. A state is read back only when the
 * manager returns RESULT_OK.
 */
package money.link.linkaccount

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

/**
 * A custom ActivityResultContract to handle the result of the Custom Tabs Manager.
 */
internal class TabManagerStateContract : ActivityResultContract<Intent?, TabManagerState?>() {

    override fun createIntent(context: Context, customTabsIntent: Intent?): Intent {
        if (customTabsIntent == null) {
            // If the intent is null, create a dismiss intent.
            return CustomTabsManager.createDismissIntent(context)
        } else {
            // Because of the cast, the launching context must be an Activity.
            return CustomTabsManager.createStartIntent(context, customTabsIntent, context as Activity)
        }
    }

    override fun parseResult(resultCode: Int, intent: Intent?): TabManagerState? {
        if (resultCode != Activity.RESULT_OK) {
            return null
        }

        // This is null when the extra is absent, and LinkActivity only logs such a result.
        return intent?.getSerializableExtra(CustomTabsManager.TAB_MANAGER_STATE) as TabManagerState?
    }
}
