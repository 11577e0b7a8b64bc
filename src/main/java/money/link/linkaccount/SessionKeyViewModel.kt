/*
 * Shares a session key with observers through read-only LiveData and writes it only through
 * setData.
 */
package money.link.linkaccount

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class SessionKeyViewModel : ViewModel() {

    private val _data = MutableLiveData<String>()
    val data: LiveData<String>
        get() = _data

    fun setData(sessionKey: String) {
        // postValue may be called from any thread and delivers on the main thread, so only the
        // last of several quick posts is seen.
        _data.postValue(sessionKey)
    }
}
