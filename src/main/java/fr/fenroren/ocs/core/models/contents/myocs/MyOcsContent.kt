/*
 * Describes one item shown in a section, with its links, icons and a float position.
 */
package fr.fenroren.ocs.core.models.contents.myocs

data class MyOcsContent(
    val title: String,
    val subTitle : String,
    val highLeftIcon : List<String>,
    val imageUrl: String,
    val id: String,
    val detailLink: String,
    val position: Float,
)
