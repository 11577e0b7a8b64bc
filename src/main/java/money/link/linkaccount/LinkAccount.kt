package money.link.linkaccount

import com.google.gson.annotations.SerializedName
import java.net.URL
import java.util.Date

/**
 * Information for a Link Account.
 *
 * @property accountId the unique identifier of this account.
 * @property financialInstitutionId the financial institution id of the bank for this account.
 * @property financialInstitutionName the financial institution name of the bank for this account.
 * @property logoURL a URL for the financial institution logo image.
 * @property iconURL a URL for the financial institution icon image.
 * @property lastFour the last four digits of this account.
 * @property type the type of account.
 * @property status the status of this account.
 * @property preferred a flag indicating if this account is preferred.
 * @property creationDate the date this account was added.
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
