/*
 * Checks that sessionResult hands a value to the observer that is active when it is set, and does
 * not replay it to an observer added afterwards.
 */
package money.link.linkaccount.viewmodel

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import money.link.linkaccount.model.Session
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SessionResultViewModelTest {

    private fun startedOwner() = object : LifecycleOwner {
        // LiveData treats STARTED as active, so observers on this owner get values at once.
        val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.STARTED }
        override val lifecycle: Lifecycle get() = registry
    }

    @Test
    fun sessionResultReachesOneObserverOnce() {
        val viewModel = SessionResultViewModel()
        val first = mutableListOf<Result<Session>>()
        val later = mutableListOf<Result<Session>>()
        val result = Result.success(Session("42", "p-1"))

        viewModel.sessionResult.observe(startedOwner()) { first += it }
        viewModel.setSessionResult(result)
        // Runs any work queued on the main looper, so delivery is complete before the next
        // observer arrives.
        shadowOf(Looper.getMainLooper()).idle()
        viewModel.sessionResult.observe(startedOwner()) { later += it }
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(result), first)
        assertEquals(emptyList<Result<Session>>(), later)
    }
}
