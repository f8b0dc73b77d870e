/*
 * Decides whether a review may be requested for a content by ANDing four checks: that content's
 * own player bookmark, recent bookmarks of other contents, an authenticated non-child profile, and
 * a stored notation flag. Each use-case check wraps its lookup in runBlocking, so execute blocks
 * its calling thread until the lookups finish.
 */
package fr.fenroren.ocs.core.domain.review

import fr.fenroren.ocs.core.commons.helpers.SharedPrefsHelper
import fr.fenroren.ocs.core.domain.auth.GetAuthStatusUseCase
import fr.fenroren.ocs.core.domain.bookmarks.GetAllPlayerBookmarksUseCase
import fr.fenroren.ocs.core.domain.bookmarks.GetPlayerBookmarkUseCase
import fr.fenroren.ocs.core.domain.profiles.GetSelectedProfileUseCase
import fr.fenroren.ocs.core.models.Platforms
import fr.fenroren.ocs.core.repositories.Output
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

class CanRequestReviewUseCase(
    private val getPlayerBookmarkUseCase: GetPlayerBookmarkUseCase,
    private val getAllPlayerBookmarksUseCase: GetAllPlayerBookmarksUseCase,
    private val getAuthStatusUseCase: GetAuthStatusUseCase,
    private val getSelectedProfileUseCase: GetSelectedProfileUseCase,
    private val sharedPrefsHelper: SharedPrefsHelper,
    private val platforms: Platforms
) {
    /**
     * A false from an earlier check skips the later lookups, so the shared preference is read last
     * and only when every use-case check has passed.
     */
    fun execute(contentId: String): Boolean {
        return isBookmarkPositionReached(contentId) &&
                localBookmarkPositionReached(contentId) &&
                isAdultProfileType() &&
                notation
    }

    private fun isBookmarkPositionReached(contentId: String): Boolean = runBlocking {

        // Calling await right after async runs the lookup sequentially; any non-Success output
        // yields false.
        val bookmark = async { getPlayerBookmarkUseCase.execute(contentId) }.await()

        if (bookmark is Output.Success) {
            isBookmarkPositionReached(bookmark.result.position)
        } else {
            false
        }
    }

    private val notation
        get(): Boolean {
            return sharedPrefsHelper.notation
        }

    private fun isAdultProfileType(): Boolean {
        return runBlocking {
            val isAuth = async {
                getAuthStatusUseCase.execute(platforms)
            }.await()
            // The two lookups run one after another; a failed profile lookup counts as not adult
            // even when authenticated.
            val profile = async { getSelectedProfileUseCase.execute() }.await()
            return@runBlocking isAuth && (profile is Output.Success && !profile.result.isChild)
        }
    }

    // True when another content was watched far enough within the last 15 days
    private fun localBookmarkPositionReached(contentId: String): Boolean = runBlocking {
        val bookmarks = async { getAllPlayerBookmarksUseCase.execute() }.await()
        for (bookmark in bookmarks) {
            val between = Date().time - bookmark.creationDate.time
            // toDays truncates, so a bookmark 15 days and 20 hours old gives 15 and still counts.
            val days = TimeUnit.MILLISECONDS.toDays(between)
            if (days <= 15 &&
                bookmark.contentId != contentId &&
                isBookmarkPositionReached(bookmark.position)
            ) {
                return@runBlocking true
            }
        }
        false
    }

    private fun isBookmarkPositionReached(position: Float): Boolean {
        // The threshold is inclusive: 90.0 passes, 89.9 fails.
        return position >= 90
    }
}
