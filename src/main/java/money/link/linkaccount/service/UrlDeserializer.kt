/*
 * Gson adapter that turns a JSON string into a java.net.URL; it yields null for an empty string or
 * for another requested type.
 */
package money.link.linkaccount.service

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import java.net.URL

class UrlDeserializer : JsonDeserializer<URL> {
  override fun deserialize(json: JsonElement, type: Type?, jsonDeserializationContext: JsonDeserializationContext?):
      URL? {
    return when (type) {
      URL::class.java -> {
        val urlString = json.asJsonPrimitive.asString
        // The URL constructor throws MalformedURLException for text without a known protocol, and
        // that exception escapes from deserialize.
        if (urlString.isNotEmpty()) URL(urlString) else null
      }
      else -> null
    }
  }
}
