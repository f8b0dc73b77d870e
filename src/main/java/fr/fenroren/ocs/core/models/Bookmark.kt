package fr.fenroren.ocs.core.models

import java.util.Date

/**
 * Bookmark data model
 *
 * Can be used as a local or portal bookmark
 */
data class Bookmark(
    val contentId: String,
    val creator: CreatorType,
    val position: Float,
    val creationDate: Date,
    val isLocale: Boolean
) {
    /**
     * Creator of the bookmark
     */
    enum class CreatorType(val value: String) {
        PLAYER("player"),
        /**
         * The stored value is "portal", not the constant name, so parse with getFromValue;
         * valueOf("portal") throws.
         */
        FAVOURITE("portal");

        companion object {
            /**
             * Get Creator Type from its value, FAVOURITE for any unknown value
             */
            fun getFromValue(creatorString: String): CreatorType {
                return when (creatorString) {
                    // Matching is exact and case-sensitive, so "Player" or an empty string yields
                    // FAVOURITE.
                    PLAYER.value -> PLAYER
                    else -> FAVOURITE
                }
            }
        }
    }
}
