package money.link.linkaccount.model

import com.google.gson.annotations.SerializedName
import java.net.URL
import java.util.Date
import money.link.linkaccount.LinkAccountStatus
import money.link.linkaccount.LinkAccountType

/**
 * Link Account Details
 */
data class LinkAccount(
    val accountId: Int,
    val financialInstitutionId: Int,
    val financialInstitutionName: String,
    @SerializedName("logoUrl") var logoURL: URL?,
    @SerializedName("iconUrl") var iconURL: URL?,
    @SerializedName("accountLastFourDigits") val lastFour: String,
    @SerializedName("accountType") val type: LinkAccountType = LinkAccountType.UNKNOWN,
    @SerializedName("accountStatus") val status: LinkAccountStatus,
    val preferred: Boolean,
    val creationDate: Date
)
