/*
 * Shares a session key string as read-only LiveData that observers receive after setData is
 * called.
 */
package money.link.linkaccount.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class SessionKeyViewModel : ViewModel() {

    private val _data = MutableLiveData<String>()

    val data: LiveData<String>
        get() = _data

    fun setData(sessionKey: String) {
        // postValue lets background threads call this; the value reaches observers later on the
        // main thread.
        _data.postValue(sessionKey)
    }
}
