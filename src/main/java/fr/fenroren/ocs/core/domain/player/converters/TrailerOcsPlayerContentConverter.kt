/*
 * Builds a trailer player content object from a UnitaryContent, the same source type the unitary
 * converter reads. Only descriptive metadata, the best-quality cid and the detail link are copied.
 * Rating, preroll, timecode, size, duration and us24 fields are left at their defaults.
 */
package fr.fenroren.ocs.core.domain.player.converters

import fr.fenroren.ocs.core.models.contents.unitary.UnitaryContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.TrailerOcsPlayerContent

class TrailerOcsPlayerContentConverter {

    fun convertToPlayerContent(unitaryContent: UnitaryContent, detailLink: String): TrailerOcsPlayerContent {
        return TrailerOcsPlayerContent().apply {
            cid = unitaryContent.playInfoId.cidBestQuality
            summary = unitaryContent.summary
            imageUrl = unitaryContent.imageUrl
            // Qualified with this@apply because the parameter shares the property's name and
            // cannot itself be assigned.
            this@apply.detailLink = detailLink
            contentId = unitaryContent.id
            title = unitaryContent.title
            subtitle = unitaryContent.subtitle
            language = unitaryContent.language
            csa = unitaryContent.csa
            country = unitaryContent.country
            director = unitaryContent.director
            productionYear = unitaryContent.productionYear
            genre = unitaryContent.genre
            casting = unitaryContent.casting
        }
    }
}
