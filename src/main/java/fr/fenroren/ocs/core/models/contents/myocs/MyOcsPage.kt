/*
 * Holds a page's sections and looks one up by title.
 */
package fr.fenroren.ocs.core.models.contents.myocs

data class MyOcsPage(
    val sections: List<MyOcsSection>,
) {
    /**
     * Matching ignores case, the first match wins, and null comes back when nothing matches.
     */
    fun getFirstSectionWithThisTitle(title: String): MyOcsSection? {
        sections.forEach { section ->
            if (section.title.equals(title, true)) {
                return section
            }
        }
        return null
    }
}
