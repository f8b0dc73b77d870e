/*
 * Live content sets isLive at construction and reports liveKey's display name as
 * youboraContentTitle, which stays null while liveKey is unset.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents

class LiveOcsPlayerContent : OcsPlayerContent() {

    init {
        isLive = true
    }

    var startDateTime: Long = 0
    var endDateTime: Long = 0
    var liveKey: ContentEnums.LiveKeys? = null

    override val youboraContentTitle: String?
        get() = liveKey?.value
}
