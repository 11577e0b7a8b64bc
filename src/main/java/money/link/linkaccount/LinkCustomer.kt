/*
 * Holds one customer record, reading the status from the JSON key customerStatus through Gson.
 */
package money.link.linkaccount

import com.google.gson.annotations.SerializedName
import java.util.Date

data class LinkCustomer(
    val id: String,
    val firstName: String,
    val lastName: String,
    val email: String,
    @SerializedName("customerStatus")
    val status: LinkCustomerStatus,
    val creationDate: Date,
)
