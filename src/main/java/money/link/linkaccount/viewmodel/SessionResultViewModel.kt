/*
 * Hands a session Result, success or failure, to observers through a SingleLiveEvent exposed only
 * as read-only LiveData.
 */
package money.link.linkaccount.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import kotlin.Result
import money.link.linkaccount.model.Session

class SessionResultViewModel : ViewModel() {
    private val mutableSessionResult = SingleLiveEvent<Result<Session>>()
    val sessionResult: LiveData<Result<Session>> get() = mutableSessionResult

    fun setSessionResult(result: Result<Session>) {
        // postValue permits background callers; rapid successive posts may deliver only the
        // latest.
        mutableSessionResult.postValue(result)
    }
}
