/*
 * Builds a live-player content object from a LiveContent. It creates an empty instance and copies
 * the fields across inside apply. It keeps no state, so calls are independent of one another.
 */
package fr.fenroren.ocs.core.domain.player.converters

import fr.fenroren.ocs.core.models.contents.live.LiveContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentEnums
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.LiveOcsPlayerContent

class LiveOcsPlayerContentConverter {

    fun convertToPlayerContent(liveContent: LiveContent): LiveOcsPlayerContent {
        return LiveOcsPlayerContent().apply {
            subtitle = liveContent.subtitle
            startDateTime = liveContent.startdatetime
            endDateTime = liveContent.enddatetime
            // The raw key is not copied. It is turned into a LiveKeys value through getFromKey, so
            // what an unrecognised key yields depends on that lookup.
            liveKey = ContentEnums.LiveKeys.getFromKey(liveContent.key)
            cid = liveContent.playinfo.cid
            summary = liveContent.summary
            imageUrl = liveContent.imageurl
            detailLink = liveContent.detaillink
            parentalRating = liveContent.parentalrating
            contentId = liveContent.id
            title = liveContent.title
            language = liveContent.language
            csa = liveContent.csa
            country = liveContent.country
            director = liveContent.director
            productionYear = liveContent.productionYear
            genre = liveContent.genre
            casting = liveContent.casting
        }
    }
}
