package money.link.linkaccount.model

import com.google.gson.annotations.SerializedName
import java.util.Date
import money.link.linkaccount.LinkCustomerStatus

/**
 * Link Customer detail data class
 */
data class LinkCustomer(
    val id: String,
    val firstName: String,
    val lastName: String,
    val email: String,
    @SerializedName("customerStatus") val status: LinkCustomerStatus,
    val creationDate: Date
)
