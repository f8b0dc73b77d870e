/*
 * Groups a typed, titled section with its link, image and contents.
 */
package fr.fenroren.ocs.core.models.contents.myocs

data class MyOcsSection(
    val type: String,
    val title: String,
    val imageurl: String,
    val link: String,
    val contents: List<MyOcsContent>,
)
