/*
 * Converts a UnitaryContent and a detail link into a unitary player content object, setting each
 * property inside apply in one pass. Compared with the trailer mapping of the same source, it also
 * carries parental rating, preroll data, zone timecodes, estimated size, duration and the US24
 * flag. No state is kept between calls.
 */
package fr.fenroren.ocs.core.domain.player.converters

import fr.fenroren.ocs.core.models.contents.BannerInfoIcons
import fr.fenroren.ocs.core.models.contents.unitary.UnitaryContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.UnitaryOcsPlayerContent

class UnitaryOcsPlayerContentConverter {

    fun convertToPlayerContent(unitaryContent: UnitaryContent, detailLink: String): UnitaryOcsPlayerContent {
        return UnitaryOcsPlayerContent().apply {
            cid = unitaryContent.playInfoId.cidBestQuality
            summary = unitaryContent.summary
            imageUrl = unitaryContent.imageUrl
            // The label is required because the detailLink parameter would otherwise shadow the
            // property.
            this@apply.detailLink = detailLink
            parentalRating = unitaryContent.parentalRating
            prerollImageUrl = unitaryContent.prerollImageUrl
            prerollDurationSeconds = unitaryContent.prerollDurationSeconds
            // The auto-complete flag, every recap and credit timecode and the duration are all
            // read from the single zonesInfo object.
            endCreditsAutoCompleted = unitaryContent.zonesInfo.endCreditsAutoCompleted
            previouslyTcIn = unitaryContent.zonesInfo.previouslyTcIn
            previouslyTcOut = unitaryContent.zonesInfo.previouslyTcOut
            startCreditsTcIn = unitaryContent.zonesInfo.startCreditsTcIn
            startCreditsTcOut = unitaryContent.zonesInfo.startCreditsTcOut
            endCreditsTcIn = unitaryContent.zonesInfo.endCreditsTcIn
            endCreditsTcOut = unitaryContent.zonesInfo.endCreditsTcOut
            estimatedBytes = unitaryContent.estimatedBytes
            contentId = unitaryContent.id
            title = unitaryContent.title
            subtitle = unitaryContent.subtitle
            language = unitaryContent.language
            durationSeconds = unitaryContent.zonesInfo.duration
            csa = unitaryContent.csa
            country = unitaryContent.country
            director = unitaryContent.director
            productionYear = unitaryContent.productionYear
            genre = unitaryContent.genre
            casting = unitaryContent.casting
            // us24 is true only if bannerInfoIcons contains US24. For example, a collection
            // holding only other icons gives false.
            us24 = unitaryContent.bannerInfoIcons.contains(BannerInfoIcons.US24)
        }
    }
}
