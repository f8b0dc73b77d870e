/*
 * Finds the first availability item whose type is the text type and returns its color or its
 * value. If no item matches, or the field is null, the result is an empty string.
 */
package fr.fenroren.ocs.core.repositories.converters.contents

import fr.fenroren.ocs.core.remote.dto.contents.TypeValueColorDto
import fr.fenroren.ocs.core.remote.dto.contents.Types

class AvailabilityConverter {

    fun extractColorFromText(availability: List<TypeValueColorDto>): String {
        for (each in availability) {
            if (each.type == Types.TEXT.value) return each.color.orEmpty()
        }
        return ""
    }

    fun extractText(availability: List<TypeValueColorDto>): String {
        for (each in availability) {
            if (each.type == Types.TEXT.value) return each.value.orEmpty()
        }
        return ""
    }
}
