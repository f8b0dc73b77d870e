/*
 * Groups the descriptive metadata of a content item, with every field held as a plain string.
 */
package fr.fenroren.ocs.core.models.contents

data class ContentMetaData(
    val country: String,
    val director: String,
    val productionYear: String,
    val genre: String,
    val casting: String
)
