/*
 * Models a section as either a shared empty marker or a filled section with ids, image links,
 * title, link and its overview contents.
 */
package fr.fenroren.ocs.core.models.contents.replay.userCustomContents.sections

import fr.fenroren.ocs.core.models.contents.OverviewContent

sealed class CustomSection {
    /**
     * Stateless singleton, so every empty case is the same instance.
     */
    object EmptyCustomSection : CustomSection()

    data class RealCustomSection(
        val type: String,
        val id: String,
        val imageurl: String,
        val backgroundimageurl: String,
        val title: String,
        val link: String,
        val contents: List<OverviewContent>
    ) : CustomSection()
}
