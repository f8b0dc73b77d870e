/*
 * Models the possible content pages as a sealed hierarchy, so a when over ContentPage can be
 * exhaustive without an else branch.
 */
package fr.fenroren.ocs.core.models.contents

import fr.fenroren.ocs.core.models.contents.contentsList.SortOrFilterItem
import fr.fenroren.ocs.core.models.contents.magazines.MagazineContent
import fr.fenroren.ocs.core.models.contents.series.SeriesContent
import fr.fenroren.ocs.core.models.contents.unitary.UnitaryContent
import fr.fenroren.ocs.ocsplayer.modules.ocs.android.models.contents.ContentCategory

sealed class ContentPage {
    data class UnitaryPage(val contentCategory: ContentCategory, val content: UnitaryContent) :
        ContentPage()

    data class SeriesPage(val contentCategory: ContentCategory, val content: SeriesContent) :
        ContentPage()

    data class MagazinePage(val contentCategory: ContentCategory, val content: MagazineContent) :
        ContentPage()

    /**
     * A listing page. Total is stored apart from contents, next to the filter and sort options
     * offered.
     */
    data class ContentsList(
        val url: String,
        val title: String,
        val total: Int,
        val filters: List<SortOrFilterItem>,
        val sorts: List<SortOrFilterItem>,
        val contents: List<OverviewContent>
    ) : ContentPage()

    /**
     * A data-less singleton, so every unknown page shares one instance.
     */
    object UnknownPage : ContentPage()
}
