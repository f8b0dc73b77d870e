/*
 * Converts high-right icons between a label-to-URL map entry, a stored entity and a holder model.
 * Each entry becomes one entity, and a list of entities folds back into a single label-keyed map.
 */
package fr.fenroren.ocs.core.repositories.converters.configuration

import fr.fenroren.ocs.core.commons.Logger
import fr.fenroren.ocs.core.locale.entities.configuration.HighRightIconEntity
import fr.fenroren.ocs.core.models.configuration.HighRightIconHolder

class HighRightIconConverter(private val logger: Logger) {

    fun convertDtoToEntity(highRightIcon: Map.Entry<String, String>): HighRightIconEntity {
        val highRightIconEntity = HighRightIconEntity(
            label = highRightIcon.key,
            iconUrl = highRightIcon.value
        )
        return highRightIconEntity
    }

    fun convertListOfEntitiesToHighRightIconHolder(
        highRightIconEntities: List<HighRightIconEntity>
    ): HighRightIconHolder {
        // toMap keeps the last URL when labels repeat, so [(a,x),(a,y)] gives {a=y}, and an empty
        // list gives an empty map.
        val highRightIconHolder = HighRightIconHolder(
            iconsMap = highRightIconEntities.map { convertEntityToMapEntry(it) }.toMap()
        )
        return highRightIconHolder
    }

    fun convertEntityToMapEntry(highRightIcon: HighRightIconEntity): Pair<String, String> {
        return Pair(highRightIcon.label, highRightIcon.iconUrl)
    }
}
