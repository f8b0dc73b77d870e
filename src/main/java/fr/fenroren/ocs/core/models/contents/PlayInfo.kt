/*
 * Immutable record holding a cid string alongside a token URL and a url.
 */
package fr.fenroren.ocs.core.models.contents

data class PlayInfo(
    val cid: String,
    val tokenUrl: String,
    val url: String
)
