/*
 * Gson serializer that turns each java.util.Date into a JSON string by wrapping its epoch
 * milliseconds in a Joda-Time DateTime and printing it in ISO 8601 form.
 */
package fr.fenroren.ocs.core.remote.dto.serializer

import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import org.joda.time.DateTime
import org.joda.time.format.ISODateTimeFormat
import java.lang.reflect.Type
import java.util.Date

class DateSerializer : JsonSerializer<Date> {

    /**
     * Returns a string representation of the date in ISO format
     */
    override fun serialize(src: Date, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
        // The DateTime(long) constructor uses the JVM default time zone, so the printed offset
        // follows the device zone.
        val jodaDate = DateTime(src.time)
        val formatter = ISODateTimeFormat.dateTime()
        // The output carries the date, the time with milliseconds, and the zone offset.
        return JsonPrimitive(formatter.print(jodaDate))
    }
}
