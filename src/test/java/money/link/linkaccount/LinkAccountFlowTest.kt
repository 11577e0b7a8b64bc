/*
 * Drives the account-linking flow under Robolectric. startLink calls display on a host activity,
 * then builds each activity from the intent the one before it started, and returns the chain as a
 * Flow. Each test then sends a redirect or closes the tab, and checks what reached the two
 * callbacks, which are recorded in results and closed. The last test covers redirect validation
 * and how environments map to client hosts.
 */
package money.link.linkaccount

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.net.Uri
import android.os.Binder
import androidx.browser.customtabs.CustomTabsService
import money.link.linkaccount.model.PaymentStatus
import money.link.linkaccount.model.Session
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class LinkAccountFlowTest {
    private val redirectUrl = "https://host.example/linked"
    /**
     * Holds each Result passed to display's first callback, in order. JUnit builds a new instance
     * per test, so this list and closed start empty each time.
     */
    private val results = mutableListOf<Result<Session>>()
    private var closed = 0

    /** Plays the host app: display, then each activity from the intent the one before it started. */
    private fun startLink(environment: LinkEnvironment = LinkEnvironment.SANDBOX): Flow {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        LinkAccountDialog.create("key-1", environment, redirectUrl)
            .display(host, { results += it }, { closed++ })
        val link = Robolectric.buildActivity(LinkActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        // Kept so a test can hand CustomTabsManager's result back to LinkActivity with
        // receiveResult.
        val managerStart = shadowOf(link.get()).nextStartedActivityForResult.intent
        val manager = Robolectric.buildActivity(CustomTabsManager::class.java, managerStart).setup()
        return Flow(link, managerStart, manager, shadowOf(manager.get()).nextStartedActivity)
    }

    private class Flow(
        val link: ActivityController<LinkActivity>,
        val managerStart: Intent,
        val manager: ActivityController<CustomTabsManager>,
        val customTab: Intent,
    )

    /**
     * Delivers the redirect URL and query to LinkActivity as a new VIEW intent, as the browser
     * would on reaching it.
     */
    private fun Flow.redirect(query: String) =
        link.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("$redirectUrl?$query")))

    @Test
    fun redirectWithCustomerCompletesSessionAndDismissesTab() {
        val flow = startLink()
        /**
         * SANDBOX yields the link-sandbox client host, with the session key, version and
         * percent-encoded redirect URL as query parameters.
         */
        assertEquals(
            "https://client.link-sandbox.money?sessionKey=key-1&version=android-v1.0.0&redirect=https%3A%2F%2Fhost.example%2Flinked",
            flow.customTab.dataString
        )

        /**
         * paymentStatusCode=2 is expected to become PaymentStatus.PENDING.
         */
        flow.redirect("customerId=c-7&paymentId=p-9&paymentStatusCode=2")

        assertEquals(listOf(Result.success(Session("c-7", "p-9", PaymentStatus.PENDING))), results)
        assertTrue(flow.link.get().isFinishing)
        /**
         * Completion starts CustomTabsManager again without KEY_BROWSER_INTENT, which this test
         * treats as the request to dismiss the tab.
         */
        val dismiss = shadowOf(flow.link.get()).nextStartedActivityForResult.intent
        assertEquals(CustomTabsManager::class.java.name, dismiss.component?.className)
        assertFalse(dismiss.hasExtra(CustomTabsManager.KEY_BROWSER_INTENT))
        assertEquals(0, closed)
    }

    @Test
    fun redirectWithoutCustomerFailsWithStatusCode() {
        // These are two separate flows without a customerId. status=409 should yield statusCode
        // 409, and the non-numeric status=abc a null statusCode.
        startLink().redirect("status=409")
        startLink().redirect("status=abc")

        assertEquals(listOf(409, null), results.map { (it.exceptionOrNull() as LinkError).statusCode })
    }

    @Test
    fun closingTheTabFinishesCallsOnCloseAndUnbindsTheBrowser() {
        val app = RuntimeEnvironment.getApplication()
        // Registers a package that handles http VIEW intents and offers the custom tabs service,
        // and lets binding to it succeed, so CustomTabsManager has a browser to bind.
        shadowOf(app.packageManager).apply {
            addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("http://")),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser" } })
            addResolveInfoForIntent(Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION).setPackage("browser"),
                ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = "browser" } })
        }
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName("browser", "Tabs"), Binder())
        val flow = startLink()
        assertEquals(1, shadowOf(app).boundServiceConnections.size)
        // Pausing and resuming the manager is how the test makes it see the tab closed; it is then
        // expected to finish with RESULT_OK.
        flow.manager.pause().resume()
        val manager = shadowOf(flow.manager.get())
        assertTrue(flow.manager.get().isFinishing)

        // Robolectric does not pass results between activities on its own, so the manager's result
        // is fed to LinkActivity here.
        shadowOf(flow.link.get()).receiveResult(flow.managerStart, manager.resultCode, manager.resultIntent)

        assertEquals(Activity.RESULT_OK, manager.resultCode)
        assertTrue(flow.link.get().isFinishing)
        assertEquals(1, closed)
        assertEquals(emptyList<Result<Session>>(), results)
        // Destroying the manager should release the browser binding made at start.
        flow.manager.destroy()
        assertEquals(emptyList<ServiceConnection>(), shadowOf(app).boundServiceConnections)
    }

    @Test
    fun createRejectsNonHttpsAndMapsTestEnvironmentsToProduction() {
        // Only IllegalArgumentException passes; a normal return or any other exception fails the
        // test.
        try {
            LinkAccountDialog.create("key-1", LinkEnvironment.SANDBOX, "http://host.example/linked")
            throw AssertionError("accepted an http redirect URL")
        } catch (expected: IllegalArgumentException) {
        }
        for (environment in listOf(LinkEnvironment.TESTING, LinkEnvironment.DEVELOPMENT)) {
            assertTrue(startLink(environment).customTab.dataString!!.startsWith("https://client.link.money?"))
        }
    }
}
