/*
 * A MutableLiveData that hands each value set on it to an observer once: an observer that comes
 * later, or the same one after a configuration change, does not get it again.
 */
package money.link.linkaccount.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

class SingleLiveEvent<T> : MutableLiveData<T>() {
    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner) { value ->
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(value)
            }
        }
    }

    // postValue ends here too, on the main thread.
    override fun setValue(value: T?) {
        pending.set(true)
        super.setValue(value)
    }
}
