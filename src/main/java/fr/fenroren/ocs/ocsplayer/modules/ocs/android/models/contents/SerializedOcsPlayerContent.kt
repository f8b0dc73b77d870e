/*
 * Series episode content adds series, season and episode fields, builds youboraContentProgram from
 * them and the title, and reports seriesOcsId as youboraFilename.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents

class SerializedOcsPlayerContent : OcsPlayerContent() {

    var seriesOcsId: String? = null
    var seriesTitle: String? = null
    var seasonNumber: Int = 0
    var episodeNumber: Int = 0
    var seasonEpisodeCount: Int = 0
    var menuTitle: String? = null
    override val youboraContentProgram: String?
        get() = seriesTitle + "::saison " + seasonNumber + " épisode " + episodeNumber + "/" + seasonEpisodeCount + " : " + title
    override val youboraFilename: String?
        get() = seriesOcsId
}
