package fr.fenroren.ocs.core.models.contents.series

import fr.fenroren.ocs.core.models.contents.Episode
import fr.fenroren.ocs.core.models.contents.additionalContents.AdditionalContentSet

/**
 * Season class
 */
data class Season(
    val seasonId: String,
    val menuTitle: String,
    val subtitle: String,
    val number: Int,
    val pitch: String,
    val imageUrl: String,
    val highLeftIcon: List<String>,
    val episodesList: List<Episode>,
    val additionalContentSets: List<AdditionalContentSet>
)
