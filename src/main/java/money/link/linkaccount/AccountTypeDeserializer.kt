/*
 * Gson deserializer that turns a JSON string into a LinkAccountType, matching case-insensitively
 * and falling back to UNKNOWN.
 */
package money.link.linkaccount

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import java.util.Locale

internal class AccountTypeDeserializer : JsonDeserializer<LinkAccountType> {
    override fun deserialize(json: JsonElement, type: Type?, jsonDeserializationContext: JsonDeserializationContext?): LinkAccountType? {
        if (type != LinkAccountType::class.java) return null
        val string = json.asJsonPrimitive.asString
        // Lowercasing with Locale.ROOT keeps matching independent of the device locale, so
        // "SAVINGS" maps to SAVINGS, and any unrecognised string becomes UNKNOWN.
        return when (string.toLowerCase(Locale.ROOT)) {
            "checking" -> LinkAccountType.CHECKING
            "savings" -> LinkAccountType.SAVINGS
            else -> LinkAccountType.UNKNOWN
        }
    }
}
