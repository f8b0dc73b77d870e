package fr.fenroren.ocs.screens.models

import fr.fenroren.ocs.core.domain.auth.GetAuthStatusUseCase
import fr.fenroren.ocs.core.domain.bookmarks.PutUnsyncBookmarksUseCase
import fr.fenroren.ocs.core.domain.bookmarks.SaveFavouriteBookmarkUseCase
import fr.fenroren.ocs.core.domain.player.CreatePlaylistForLiveUseCase
import fr.fenroren.ocs.core.domain.player.CreatePlaylistForMagazineUseCase
import fr.fenroren.ocs.core.domain.player.CreatePlaylistForSeriesUseCase
import fr.fenroren.ocs.core.domain.player.CreatePlaylistForUnitaryUseCase
import fr.fenroren.ocs.core.domain.popups.GetNewFavouriteNeverShowAgainUseCase
import fr.fenroren.ocs.core.domain.popups.SetNewFavouriteNeverShowAgainUseCase
import fr.fenroren.ocs.player.domain.PlayContentUseCase
import fr.fenroren.ocs.screens.domain.GetCsaIconsHolderUseCase
import fr.fenroren.ocs.screens.domain.GetHighLeftIconsHolderUseCase
import fr.fenroren.ocs.screens.domain.GetHighRightIconsHolderUseCase

/**
 * Holder class for all use cases related to content operations.
 *
 * @property saveFavouriteBookmarkUseCase Use case for saving favorite bookmarks
 * @property getAuthStatusUseCase Use case for getting authentication status
 * @property putUnsyncBookmarksUseCase Use case for storing unsynchronized bookmarks
 * @property getCsaIconsHolderUseCase Use case for retrieving CSA classification icons
 * @property getHighRightIconsHolderUseCase Use case for retrieving high-right icons
 * @property getHighLeftIconsHolderUseCase Use case for retrieving high-left icons
 * @property getNewFavouriteNeverShowAgainUseCase Use case for getting "never show again" preference
 * @property setNewFavouriteNeverShowAgainUseCase Use case for setting "never show again" preference
 * @property playContentUseCase Use case for playing content
 * @property createPlaylistForUnitaryUseCase Use case for creating unitary content playlists
 * @property createPlaylistForLiveUseCase Use case for creating live content playlists
 * @property createPlaylistForMagazineUseCase Use case for creating magazine content playlists
 * @property createPlaylistForSeriesUseCase Use case for creating series content playlists
 */
class ContentUseCasesHolder(
	val saveFavouriteBookmarkUseCase: SaveFavouriteBookmarkUseCase,
	val getAuthStatusUseCase: GetAuthStatusUseCase,
	val putUnsyncBookmarksUseCase: PutUnsyncBookmarksUseCase,
	val getCsaIconsHolderUseCase: GetCsaIconsHolderUseCase,
	val getHighRightIconsHolderUseCase: GetHighRightIconsHolderUseCase,
	val getHighLeftIconsHolderUseCase: GetHighLeftIconsHolderUseCase,
	val getNewFavouriteNeverShowAgainUseCase: GetNewFavouriteNeverShowAgainUseCase,
	val setNewFavouriteNeverShowAgainUseCase: SetNewFavouriteNeverShowAgainUseCase,
	val playContentUseCase: PlayContentUseCase,
	val createPlaylistForUnitaryUseCase: CreatePlaylistForUnitaryUseCase,
	val createPlaylistForLiveUseCase: CreatePlaylistForLiveUseCase,
	val createPlaylistForMagazineUseCase: CreatePlaylistForMagazineUseCase,
	val createPlaylistForSeriesUseCase: CreatePlaylistForSeriesUseCase
)
