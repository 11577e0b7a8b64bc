/*
 * Shares a session version number with observers through read-only LiveData and writes it only
 * through setData.
 */
package money.link.linkaccount

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class SessionVersionViewModel : ViewModel() {

    private val _data = MutableLiveData<Int>()
    val data: LiveData<Int>
        get() = _data

    fun setData(sessionVersion: Int) {
        // postValue may be called from any thread and delivers on the main thread, so only the
        // last of several quick posts is seen.
        _data.postValue(sessionVersion)
    }
}
