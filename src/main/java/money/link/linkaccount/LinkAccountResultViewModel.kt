/*
 * Holds link-account and payment results: callers post values into SingleLiveEvent fields, and the
 * link-account result is exposed as read-only LiveData.
 */
package money.link.linkaccount

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import kotlin.Result
import money.link.linkaccount.viewmodel.SingleLiveEvent

internal class LinkAccountResultViewModel : ViewModel() {

    val linkAccountResult: LiveData<Result<String>>
        get() = mutableLinkAccountResult

    private val mutableLinkAccountResult: SingleLiveEvent<Result<String>> = SingleLiveEvent()

    private val paymentResult: SingleLiveEvent<PaymentDetails> = SingleLiveEvent()

    internal fun setLinkAccountResult(result: Result<String>) {
        // postValue may be called off the main thread, and observers receive the value later on
        // the main thread.
        mutableLinkAccountResult.postValue(result)
    }

    internal fun setPaymentResult(result: PaymentDetails) {
        paymentResult.postValue(result)
    }
}
