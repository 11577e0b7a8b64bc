/*
 * Converts a JSON string into a LinkAccountType for Gson, ignoring case: "checking" and "savings"
 * map to their constants, and any other text maps to UNKNOWN.
 */
package money.link.linkaccount.service

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import money.link.linkaccount.LinkAccountType

class AccountTypeDeserializer : JsonDeserializer<LinkAccountType> {
  override fun deserialize(json: JsonElement, type: Type?, jsonDeserializationContext: JsonDeserializationContext?):
      LinkAccountType? {
    // Only a request for LinkAccountType itself is converted; any other requested type yields
    // null.
    return when (type) {
      LinkAccountType::class.java -> {
        // Lowercasing first means "Checking" and "CHECKING" both match "checking".
        val value = json.asJsonPrimitive.asString.lowercase()
        when (value) {
          "checking" -> LinkAccountType.CHECKING
          "savings" -> LinkAccountType.SAVINGS
          else -> LinkAccountType.UNKNOWN
        }
      }
      else -> null
    }
  }
}
