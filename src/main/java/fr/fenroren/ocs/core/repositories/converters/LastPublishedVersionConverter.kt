/*
 * Returns the notation flag of the first entry keyed "android", or false when the list is null or
 * has no such entry.
 */
package fr.fenroren.ocs.core.repositories.converters

import fr.fenroren.ocs.core.remote.dto.configuration.LastPublishedVersionDto

class LastPublishedVersionConverter{
    fun extractNotation(lastPublishedVersion: List<LastPublishedVersionDto>?): Boolean{
        lastPublishedVersion?.forEach { publishedVersionDto ->
            if (publishedVersionDto.key == "android") {
                return publishedVersionDto.notation
            }
        }
        return false
    }

}
