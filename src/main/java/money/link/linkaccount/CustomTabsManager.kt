package money.link.linkaccount

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsCallback
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import java.lang.ref.WeakReference

/**
 * Manages the CustomTabsIntent and performs necessary cleanup tasks upon exiting the CustomTabsIntent.
 */
class CustomTabsManager : AppCompatActivity() {
    /**
     * False until the first onResume. The first resume follows onCreate launching the tab and is
     * ignored. A later resume means the user has come back from the tab.
     */
    private var opened: Boolean = false
    private var customTabsClient: CustomTabsClient? = null
    private var customTabsSession: CustomTabsSession? = null
    /** The context that bound the service, kept until onDestroy unbinds it from the same context. */
    private var boundContext: Context? = null

    private fun bindCustomTabService(context: Context) {
        // Bind only once per instance. A second bind while a client is held would open another
        // connection.
        if (customTabsClient != null) return

        // Returns null when no installed browser supports Custom Tabs. Binding is then skipped,
        // and the tab is still started from the intent in onCreate.
        val packageName: String =
            CustomTabsClient.getPackageName(context, null) ?: return

        if (CustomTabsClient.bindCustomTabsService(
            context,
            packageName,
            customTabsServiceConnection
        )) boundContext = context
    }

    private val customTabsServiceConnection = object :
        CustomTabsServiceConnection() {
        override fun onCustomTabsServiceConnected(
            name: ComponentName,
            client: CustomTabsClient
        ) {
            customTabsClient = client
            // Zero is the flags argument. Warming up lets the browser start ahead of the tab
            // launch.
            client.warmup(0)
            customTabsSession = client.newSession(CustomTabsCallback())
        }

        // Clears both fields so the client guard in bindCustomTabService allows a fresh bind
        // later.
        override fun onServiceDisconnected(name: ComponentName?) {
            customTabsClient = null
            customTabsSession = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.hasExtra(KEY_BROWSER_INTENT)) {
            // The activity is held weakly and may already be collected. Binding is then skipped
            // with a warning, but the tab is still launched.
            activity?.get()?.let {
                Log.i(TAG, "Binding activity to custom tabs service")
                bindCustomTabService(it)
            } ?: Log.w(TAG, "Unable to bind activity to custom tabs service")

            intent.getParcelableExtra<Intent>(KEY_BROWSER_INTENT)?.apply {
                addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                )
            }.also {
                Log.i(TAG, "Starting custom tab creation intent")
                startActivity(it)
            }
        } else {
            // A dismiss intent carries no browser intent, so this instance only reports DESTROYED
            // and closes.
            Log.i(TAG, "Finishing custom tab termination intent. Sending Termination event.")
            val intent = Intent().putExtra(TAB_MANAGER_STATE, TabManagerState.DESTROYED)
            setResult(Activity.RESULT_OK, intent)
            finish() // It is necessary to finish this activity always
        }
    }

    override fun onResume() {
        super.onResume()
        Log.i(TAG, "In CustomTabsManager.onResume")
        // Custom tab closed: report DESTROYED to the caller.
        if (!opened) {
            // The first time, we start the CustomTabsManager activity to start the browser intent
            // programmatically so we ignore the resume event.
            opened = true
        } else {
            Log.i(TAG, "onResume: Finishing CustomTabsManager activity. Sending request to close tab and LinkActivity")
            val intent = Intent().putExtra(TAB_MANAGER_STATE, TabManagerState.DESTROYED)
            setResult(Activity.RESULT_OK, intent)
            finish() // It is necessary to finish this activity always
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.i(TAG, "In CustomTabsManager.onDestroy")
        // If the bound context was destroyed first, Android has already dropped its connection.
        try {
            boundContext?.unbindService(customTabsServiceConnection)
        } catch (e: IllegalArgumentException) {
            Log.w(TAG, "Custom tabs service was already unbound")
        }
        boundContext = null
    }

    override fun onNewIntent(newIntent: Intent?) {
        super.onNewIntent(newIntent)
        // Replaces the stored intent so later reads of intent see the most recent one, not the
        // launching one.
        intent = newIntent
    }

    companion object {
        /**
         * A reference to the activity that called the constructor. We need the activity
         * to form a service connection. We cannot do this in the constructor because the activity may not
         * have been initialized yet.
         *
         * We hold a weak reference to the activity in order to prevent memory leaks.
         */
        private var activity: WeakReference<Activity>? = null
        const val TAG = "CustomTabsManager"
        const val KEY_BROWSER_INTENT = "browserIntent"
        const val TAB_MANAGER_STATE = "tabManagerState"

        /**
         * Creates an intent to be sent to the [CustomTabsManager] in order to do the following:
         *
         * 1. Launch a Custom Tab containing a web view with the given Intent. This Intent will
         * be one that loads the linked_pay page.
         *
         * 2. Open up the CustomTabsActivity that will observe when the user closes the tab.
         *
         * @param context                   The application context
         * @param customTabsIntent          A CustomTabsIntent that launches a customtab with a link pay page in the url
         * @param activity                  The activity that needs to be finished (closed) upon the user
         *                                  manually closing the browser tab.
         *
         * @return                          The intent to start the [CustomTabsManager].
         */
        fun createStartIntent(context: Context, customTabsIntent: Intent, activity: Activity): Intent {
            Log.i(TAG, "Creating start intent")
            val intent = Intent(context, CustomTabsManager::class.java)
            intent.putExtra(KEY_BROWSER_INTENT, customTabsIntent)
            Log.i(TAG, "Populating activity in companion object")
            // Only the latest caller is kept, since each call overwrites the shared reference.
            this.activity = WeakReference(activity)
            return intent
        }

        /**
         * Creates an intent that when sent to [CustomTabsManager] creates an activity (i.e. the Custom Tabs Manager)
         * Without starting an intent containing a customtab, this activity will terminate itself.
         *
         * @param context                   The application context
         * @return                          The intent to start the [CustomTabsManager].
         */
        fun createDismissIntent(context: Context): Intent {
            Log.i(TAG, "Creating dismiss intent")
            val intent = Intent(context, CustomTabsManager::class.java)
            // CLEAR_TOP removes activities above an existing instance in the task, such as the
            // tab. The delivered intent has no browser extra, so onCreate takes the finishing
            // branch.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            return intent
        }
    }
}
