/*
 * Immutable replay section pairing its descriptive strings (type, id, images, description, link)
 * with its contents.
 */
package fr.fenroren.ocs.core.models.contents.replay

import fr.fenroren.ocs.core.models.contents.OverviewContent

data class ReplaySection(val type:String, val id: String, val imageurl: String, val backgroundimageurl: String, val description: String, val link: String, val contents: List<OverviewContent>)
