/*
 * Gson deserializer that turns a JSON string into a URL. It returns null for an empty string or
 * when asked for any type other than URL.
 */
package money.link.linkaccount

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.Type
import java.net.URL

class UrlDeserializer : JsonDeserializer<URL> {
    @Throws(JsonParseException::class)
    override fun deserialize(
        json: JsonElement,
        type: Type?,
        jsonDeserializationContext: JsonDeserializationContext?
    ): URL? {
        return if (type == URL::class.java) {
            // Throws if the element is an object or array rather than a primitive.
            val urlValue = json.asJsonPrimitive.asString
            if (urlValue.isNotEmpty()) {
                // A malformed string makes the URL constructor throw MalformedURLException.
                URL(urlValue)
            } else {
                null
            }
        } else {
            null
        }
    }
}
