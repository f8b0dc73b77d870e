/*
 * Groups a list of additional contents under a type string, a description and a link.
 */
package fr.fenroren.ocs.core.models.contents.additionalContents

data class AdditionalContentSet (
    val type: String,
    val description: String,
    val contents: List<AdditionalContent>,
    val link: String
) {
    /**
     * Each constant carries its string value, and names can differ from values, as with TRAILER
     * and "teasers".
     */
    enum class Type(val value: String) {
        RECO("reco"),
        TRAILER("teasers"),
        PREROLL("preroll"),
        THEMA("thema"),
        CORNER("corner"),
        EXTRAS("extras")
    }
}
