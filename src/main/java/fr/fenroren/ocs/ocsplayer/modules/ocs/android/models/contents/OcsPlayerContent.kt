/*
 * Holds the mutable state shared by the live, trailer, serialized and unitary content kinds: text
 * fields, parental rating, size estimate, preroll settings and in/out timecode pairs for three
 * segments.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents

import fr.fenroren.ocs.ocsplayer.core.models.content.PlayerContent

abstract class OcsPlayerContent : PlayerContent() {

    var subtitle: String? = null
    var summary: String? = null
    var imageUrl: String? = null
    /**
     * cid starts as an empty string, unlike the other nullable text fields, which start as null.
     */
    var cid: String? = ""
    var endCreditsAutoCompleted: Boolean = false
    var parentalRating: Int = DEFAULT_ERROR
    var estimatedBytes: Long = 0
    var detailLink: String? = null

    var prerollDurationSeconds: Int = 0
    var prerollImageUrl: String? = null

    var previouslyTcIn: Int = DEFAULT_ERROR
    var previouslyTcOut: Int = DEFAULT_ERROR
    var startCreditsTcIn: Int = DEFAULT_ERROR
    var startCreditsTcOut: Int = DEFAULT_ERROR
    var endCreditsTcIn: Int = DEFAULT_ERROR
    var endCreditsTcOut: Int = DEFAULT_ERROR


    companion object {
        /**
         * -1 marks an unset rating or timecode, and
         * ContentEnums.ParentalRatingEnum.fromParentRating turns it into UNKNOWN.
         */
        private const val DEFAULT_ERROR = -1
    }
}
