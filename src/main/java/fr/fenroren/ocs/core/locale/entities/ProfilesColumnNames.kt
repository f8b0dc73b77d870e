/*
 * Holds the column names that ProfileEntity maps its eight properties to; renaming one changes the
 * stored schema.
 */
package fr.fenroren.ocs.core.locale.entities

object ProfilesColumnNames {
    const val PROFILE_ID = "profile_id"
    const val PROFILE_NAME = "profile_name"
    const val AVATAR_ID = "avatar_id"
    const val IS_CHILD = "is_child"
    const val EXTERNAL_ID = "external_id"
    const val IS_ORANGE_PROFILE = "is_orange_profile"
    const val AVATAR_URL = "avatar_url"
    const val AVATAR_URL_NAME = "avatar_url_name"
}
