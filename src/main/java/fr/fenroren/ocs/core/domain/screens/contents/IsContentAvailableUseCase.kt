/*
 * Decides whether the item identified by contentId can be downloaded by fetching the page at
 * detailLink and searching it. execute calls the repository once, then dispatches on the page kind
 * to one of three isContentAvailable overloads, each of which checks the matching item's
 * canBeDownloaded. The result is UNKNOWN when nothing can be checked (a fetch error, a list page
 * or an unknown page), and otherwise AVAILABLE or NOT_AVAILABLE.
 */
package fr.fenroren.ocs.core.domain.screens.contents

import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.models.contents.ContentPage
import fr.fenroren.ocs.core.repositories.Output
import fr.fenroren.ocs.core.repositories.repo.ContentPageRepository

class IsContentAvailableUseCase(
    private val contentPageRepository: ContentPageRepository,
) {
    enum class ContentAvailability {
        NOT_AVAILABLE, AVAILABLE, UNKNOWN
    }

    suspend fun execute(
        detailLink: String?,
        contentId: String?,
        platforms: Platforms,
        appVersion: String,
    ): ContentAvailability {
        var contentAvailability = ContentAvailability.UNKNOWN

        // A null detailLink is sent as an empty string rather than skipping the fetch, so the
        // repository is called on every execute.
        val contentPageOutput = contentPageRepository
            .fetchContentPage(detailLink.orEmpty(), platforms, appVersion)

        when (contentPageOutput) {
            is Output.Error -> {
                // do nothing
            }

            is Output.Success -> {
                when (val contentPage = contentPageOutput.result) {
                    is ContentPage.ContentsList -> {
                        // do nothing
                    }

                    is ContentPage.UnitaryPage -> {
                        contentAvailability = isContentAvailable(contentPage, contentId)
                    }

                    is ContentPage.SeriesPage -> {
                        contentAvailability = isContentAvailable(contentPage, contentId)
                    }

                    is ContentPage.MagazinePage -> {
                        contentAvailability = isContentAvailable(contentPage, contentId)
                    }

                    is ContentPage.UnknownPage -> {
                        // do nothing
                    }
                }
            }
        }

        return contentAvailability
    }

    private fun isContentAvailable(
        unitaryPage: ContentPage.UnitaryPage,
        contentId: String?,
    ): ContentAvailability {
        // AVAILABLE needs both the id match and canBeDownloaded; a mismatched id gives
        // NOT_AVAILABLE, not UNKNOWN.
        return if (unitaryPage.content.id == contentId && unitaryPage.content.canBeDownloaded()) ContentAvailability.AVAILABLE
        else return ContentAvailability.NOT_AVAILABLE
    }

    private fun isContentAvailable(
        seriesPage: ContentPage.SeriesPage,
        contentId: String?,
    ): ContentAvailability {
        // Seasons are searched in order, and the first season holding a matching episode decides
        // the result; e.g. a non-downloadable match in season 1 returns NOT_AVAILABLE even if
        // season 2 has a downloadable episode with the same id.
        for (season in seriesPage.content.seasonsList) {
            val episode = season.episodesList.firstOrNull { it.episodeId == contentId }
            episode?.let {
                return if (it.canBeDownloaded()) ContentAvailability.AVAILABLE else ContentAvailability.NOT_AVAILABLE
            }
        }

        // Reached when no episode in any season matches, including when seasonsList is empty.
        return ContentAvailability.NOT_AVAILABLE
    }

    private fun isContentAvailable(
        magazinePage: ContentPage.MagazinePage,
        contentId: String?,
    ): ContentAvailability {
        val episode = magazinePage.content.episodesList
            .firstOrNull { it.episodeId == contentId }
        // Within the episode list only the first matching episode is checked.
        episode?.let {
            return if (it.canBeDownloaded()) ContentAvailability.AVAILABLE else ContentAvailability.NOT_AVAILABLE
        }

        return ContentAvailability.NOT_AVAILABLE
    }
}
