/*
 * Abstract mutable holder for one playable item's identifiers, stream and license URLs, durations
 * and descriptive metadata, plus overridable getters for a content title, program and filename.
 */
package fr.fenroren.ocs.ocsplayer.core.models.content

abstract class PlayerContent(
    var contentId: String? = null,
    var contentUrl: String? = null,
    var licenseUrl: String? = null,
    var durationRequestMillis: Long = 0,
    var title: String? = null,
    var language: String? = null,
    var durationSeconds: Int = 0,
    var csa: String? = null,
    var country: String? = null,
    var director: String? = null,
    var productionYear: String? = null,
    var genre: String? = null,
    var casting: String? = null,
    var us24: Boolean = false,
    var isLive: Boolean = false,
    var isLocale: Boolean = false
) {
    /**
     * By default both this title and the filename come from contentId, so a subclass must override
     * one to make them differ.
     */
    open val youboraContentTitle: String? get() = contentId

    open val youboraContentProgram: String? get() = title

    open val youboraFilename: String? get() = contentId
}
