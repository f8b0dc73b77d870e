/*
 * Maps a category label string to a ContentCategory constant, where each label equals its
 * constant's name.
 */
package fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents

enum class ContentCategory(val label: String) {
    SERIES("SERIES"),
    DOCUMENTARY("DOCUMENTARY"),
    MAGAZINE("MAGAZINE"),
    CHILD("CHILD"),
    MOVIE("MOVIE"),
    OTHER("OTHER");

    companion object {
        /**
         * The match is exact and case-sensitive, so null or any unmatched label such as "series"
         * falls back to OTHER, and the result is never null.
         */
        fun fromLabel(label: String?): ContentCategory {
            return when {
                label == SERIES.label -> SERIES
                label == DOCUMENTARY.label -> DOCUMENTARY
                label == MAGAZINE.label -> MAGAZINE
                label == CHILD.label -> CHILD
                label == MOVIE.label -> MOVIE
                else -> OTHER
            }
        }
    }
}
